// Stand-in API server, continued: the users' notifications (what others did to them, newest first),
// the operator's news, the follower and following lists with their counts, and the device push token
// each user registers.
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class NotificationsApi {
    /** News items (title, content as HTML, banner image id), each for every user or one user_type. */
    public final List<JsonObject> news = new ArrayList<>();

    private final ApiServer api;
    /** Each user's notifications, newest first, with the keys the app's NotificationItem reads. */
    private final Map<String, List<JsonObject>> items = new HashMap<>();

    NotificationsApi(ApiServer api) {
        this.api = api;
        api.on("list_notification", (req, me) -> page(req, me));
        api.on("list_news", (req, me) -> news(req.get("user_type").getAsInt()));
        api.on("get_follow_number", (req, me) -> followNumber(me));
        api.on("lst_fvt", (req, me) -> people(followers(me), req));
        api.on("lst_fav", (req, me) -> people(api.following(me), req));
        api.on("update_notification", (req, me) -> {
            me.profile.addProperty("notify_token", str(req, "notify_token"));
            return null;
        });
    }

    /**
     * Tells owner what from did (the app's notification types: 5 a like of the Buzz buzzId, 4 a
     * favourite, ...), stamped now in GMT as yyyyMMddHHmmss.
     */
    public synchronized void notify(ApiServer.User owner, int type, ApiServer.User from, String buzzId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonObject item = new JsonObject();
        item.addProperty("noti_type", type);
        item.addProperty("time", format.format(new Date()));
        item.addProperty("user_id", from.id);
        item.addProperty("user_name", str(from.profile, "user_name"));
        item.addProperty("buzz_id", buzzId);
        items.computeIfAbsent(owner.id, id -> new ArrayList<>()).add(0, item);
    }

    /** Up to take of the user's notifications older than time_stamp, or the newest without one. */
    private synchronized JsonElement page(JsonObject req, ApiServer.User me) {
        String before = str(req, "time_stamp");
        int take = req.get("take").getAsInt();
        JsonArray page = new JsonArray();
        for (JsonObject item : items.getOrDefault(me.id, List.of())) {
            if (page.size() < take && (before == null || str(item, "time").compareTo(before) < 0)) {
                page.add(item);
            }
        }
        return page;
    }

    private JsonElement news(int userType) {
        JsonArray list = new JsonArray();
        for (JsonObject item : news) {
            if (!item.has("user_type") || item.get("user_type").getAsInt() == userType) {
                list.add(item);
            }
        }
        return list;
    }

    List<String> followers(ApiServer.User me) {
        List<String> followers = new ArrayList<>();
        for (Map.Entry<String, List<String>> follows : api.favourites.entrySet()) {
            if (follows.getValue().contains(me.id)) {
                followers.add(follows.getKey());
            }
        }
        return followers;
    }

    private JsonElement followNumber(ApiServer.User me) {
        JsonObject data = new JsonObject();
        data.addProperty("fvt_num", followers(me).size());
        data.addProperty("fav_num", api.following(me).size());
        return data;
    }

    /** The page skip..skip+take of the users, as the app's people lists read them. */
    JsonElement people(List<String> ids, JsonObject req) {
        int skip = req.get("skip").getAsInt();
        int take = req.get("take").getAsInt();
        JsonArray page = new JsonArray();
        for (String id : ids.subList(Math.min(skip, ids.size()), Math.min(skip + take, ids.size()))) {
            ApiServer.User u = api.user(id);
            JsonObject person = new JsonObject();
            person.addProperty("user_id", u.id);
            for (String key : new String[]{"user_name", "ava_id", "region"}) {
                person.add(key, u.profile.get(key));
            }
            person.addProperty("age", ApiServer.age(str(u.profile, "bir")));
            page.add(person);
        }
        return page;
    }
}
