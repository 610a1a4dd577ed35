// Stand-in API server, continued: the people lists of the home screen (online, new, favourite, all)
// and name search, from the users the server holds; the banners among them; a user's profile with
// its pictures; favourites (the users one follows); whether a user came through a campaign code.
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class HomeApi {
    // the kinds of list, as the app's tabs ask them (MeetPeopleRequest's filter)
    static final int ONLINE = 0;
    static final int NEW = 1;
    static final int FAVOURITE = 7;
    static final int ALL = 8;
    /** Seen within this long counts as online; signed up within NEW_FOR as new. */
    static final long ONLINE_FOR = 10 * 60 * 1000L;
    static final long NEW_FOR = 7 * 24 * 60 * 60 * 1000L;

    /** Banners shown among the people of the "all" list: id, title, image_id, url, banner_type, display_position. */
    public final List<JsonObject> peopleBanners = new ArrayList<>();
    /** Each user's pictures (image ids on the image server), in the order added. */
    public final Map<String, List<String>> pictures = new HashMap<>();

    private final ApiServer api;

    HomeApi(ApiServer api) {
        this.api = api;
        api.on("meet_people", (req, me) -> page(people(me, kind(req.get("filter").getAsInt(), me)), req));
        api.on("search_by_name", (req, me) -> {
            String name = str(req, "user_name").toLowerCase(Locale.ROOT);
            return page(people(me, u -> nameOf(u).toLowerCase(Locale.ROOT).contains(name)), req);
        });
        api.on("list_people_banner", (req, me) -> {
            JsonArray list = new JsonArray();
            peopleBanners.forEach(list::add);
            return list;
        });
        api.on("get_basic_info", (req, me) -> basicInfo(api.user(str(req, "req_user_id")), me));
        api.on("add_fav", (req, me) -> {
            String id = api.user(str(req, "fav_id")).id;
            if (!api.following(me).contains(id)) {
                api.following(me).add(id);
            }
            return null;
        });
        api.on("rmv_fav", (req, me) -> {
            api.following(me).remove(str(req, "fav_id"));
            return null;
        });
        api.on("check_user_cm_code", (req, me) -> new JsonPrimitive(me.profile.has("cm_code") ? 1 : 0));
    }

    private Predicate<ApiServer.User> kind(int filter, ApiServer.User me) {
        long now = System.currentTimeMillis();
        switch (filter) {
            case ONLINE:
                return u -> now - u.lastSeen < ONLINE_FOR;
            case NEW:
                return u -> now - u.registered.toEpochMilli() < NEW_FOR;
            case FAVOURITE:
                return u -> api.following(me).contains(u.id);
            case ALL:
                return u -> true;
            default:
                throw new ApiServer.Fail(ApiServer.BAD_DATA);
        }
    }

    /** The other users of the kind, newest sign-up first. */
    private List<ApiServer.User> people(ApiServer.User me, Predicate<ApiServer.User> kind) {
        return api.users.values().stream()
                .filter(u -> u != me && kind.test(u))
                .sorted(Comparator.comparingLong((ApiServer.User u) -> u.registered.toEpochMilli()).reversed()
                        .thenComparing(u -> u.id, Comparator.reverseOrder()))
                .collect(Collectors.toList());
    }

    private JsonElement page(List<ApiServer.User> people, JsonObject req) {
        int skip = req.get("skip").getAsInt();
        int take = req.get("take").getAsInt();
        JsonArray list = new JsonArray();
        for (ApiServer.User u : people.subList(Math.min(skip, people.size()), Math.min(skip + take, people.size()))) {
            list.add(person(u));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("is_more_available", skip + take < people.size());
        return data;
    }

    private JsonObject person(ApiServer.User u) {
        long now = System.currentTimeMillis();
        JsonObject p = new JsonObject();
        p.addProperty("user_id", u.id);
        p.addProperty("user_name", nameOf(u));
        p.addProperty("ava_id", str(u.profile, "ava_id"));
        p.addProperty("age", String.valueOf(ApiServer.age(str(u.profile, "bir"))));
        p.addProperty("region", u.profile.has("region") ? u.profile.get("region").getAsInt() : 0);
        p.addProperty("about", str(u.profile, "abt"));
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        p.addProperty("last_login", gmt.format(new Date(Math.max(u.lastSeen, u.registered.toEpochMilli()))));
        p.addProperty("online_status", now - u.lastSeen < ONLINE_FOR ? 2 : 0);
        p.addProperty("is_new_user", now - u.registered.toEpochMilli() < NEW_FOR);
        p.addProperty("review_score", -1);
        return p;
    }

    private JsonElement basicInfo(ApiServer.User u, ApiServer.User me) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", u.id);
        data.addProperty("user_name", nameOf(u));
        data.addProperty("ava_id", str(u.profile, "ava_id"));
        data.addProperty("age", ApiServer.age(str(u.profile, "bir")));
        data.addProperty("region", str(u.profile, "region"));
        data.addProperty("job", str(u.profile, "job"));
        data.addProperty("abt", str(u.profile, "abt"));
        data.addProperty("is_online", System.currentTimeMillis() - u.lastSeen < ONLINE_FOR);
        data.addProperty("is_fav", api.following(me).contains(u.id));
        data.add("vibration_active", u.profile.get("vibration_active"));
        for (String key : new String[]{"voice_call_waiting", "video_call_waiting"}) {
            data.addProperty(key, api.settings.waiting(u, key));
        }
        JsonArray list = new JsonArray();
        pictures.getOrDefault(u.id, List.of()).forEach(list::add);
        data.add("pictures", list);
        return data;
    }

    private static String nameOf(ApiServer.User u) {
        String name = str(u.profile, "user_name");
        return name == null ? "" : name;
    }
}
