// Stand-in for the settings calls of the app's API server: call settings, notification and online
// alert settings, blocked users, location, logout and account removal, and the users' backstage
// pictures, kept per user for the run.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsApi {
    /** Per user id: the call settings as last saved, with "set_at" (ms) for the appeal's start. */
    public final Map<String, JsonObject> callSettings = new HashMap<>();
    public final Map<String, Integer> chatNotificationTypes = new HashMap<>();
    public final Map<String, Boolean> onlineAlerts = new HashMap<>();
    /** Per user id: the ids of the users they blocked. */
    public final Map<String, List<String>> blocked = new HashMap<>();
    /** Per user id: the last location sent, {"long", "lat"}. */
    public final Map<String, JsonObject> locations = new HashMap<>();
    /** Per user id: the image ids of their backstage pictures. */
    public final Map<String, List<String>> backstage = new HashMap<>();

    private final ApiServer api;

    SettingsApi(ApiServer api) {
        this.api = api;
        api.on("get_call_setting", (req, me) -> callSetting(me));
        api.on("set_call_setting", (req, me) -> saveCallSetting(req, me));
        api.on("get_notification_setting", (req, me) -> notificationSetting(me));
        api.on("set_notification_setting", (req, me) -> {
            chatNotificationTypes.put(me.id, req.get("chat_noti_type").getAsInt());
            return notificationSetting(me);
        });
        api.on("get_online_alert", (req, me) -> onlineAlert(me));
        api.on("set_online_alert", (req, me) -> {
            onlineAlerts.put(me.id, req.get("online_alert").getAsBoolean());
            return onlineAlert(me);
        });
        api.on("list_blocked_users", (req, me) -> blockedUsers(me));
        api.on("unblock_user", (req, me) -> {
            blocked.getOrDefault(me.id, new ArrayList<>()).remove(ApiServer.str(req, "blk_user_id"));
            return blockedUsers(me);
        });
        api.on("update_location", (req, me) -> {
            JsonObject at = new JsonObject();
            at.add("long", req.get("long"));
            at.add("lat", req.get("lat"));
            locations.put(me.id, at);
            return null;
        });
        api.on("list_backstage", (req, me) -> {
            JsonArray list = new JsonArray();
            for (String id : backstage.getOrDefault(api.user(ApiServer.str(req, "req_user_id")).id, new ArrayList<>())) {
                JsonObject item = new JsonObject();
                item.addProperty("img_id", id);
                list.add(item);
            }
            return list;
        });
        api.on("logout", (req, me) -> {
            api.byToken.remove(me.token);
            return null;
        });
        api.on("deactivate_account", (req, me) -> {
            api.byToken.remove(me.token);
            api.users.remove(me.id);
            return null;
        });
        api.on("chg_pwd", (req, me) -> {
            me.email = ApiServer.str(req, "email");
            me.password = ApiServer.str(req, "new_pwd");
            return null;
        });
    }

    /** Whether the user waits for calls of the kind: "voice_call_waiting" or "video_call_waiting". */
    boolean waiting(ApiServer.User u, String kind) {
        JsonObject saved = callSettings.get(u.id);
        return saved != null && saved.get(kind).getAsBoolean();
    }

    private JsonElement callSetting(ApiServer.User me) {
        JsonObject saved = callSettings.get(me.id);
        JsonObject data = new JsonObject();
        if (saved == null) {
            data.addProperty("voice_call_waiting", false);
            data.addProperty("video_call_waiting", false);
            data.add("on_call_times", new JsonArray());
            data.addProperty("appeal_call_waiting", 0);
            return data;
        }
        for (String key : new String[]{"voice_call_waiting", "video_call_waiting", "on_call_times", "appeal_call_waiting"}) {
            data.add(key, saved.get(key));
        }
        long passed = (System.currentTimeMillis() - saved.get("set_at").getAsLong()) / 60000;
        data.addProperty("appeal_call_waiting_time",
                String.valueOf(Math.max(0, saved.get("appeal_call_waiting").getAsLong() - passed)));
        return data;
    }

    /** Keeps the settings sent; the appeal minutes, when not sent, stay as they were. */
    private JsonElement saveCallSetting(JsonObject req, ApiServer.User me) {
        JsonObject saved = callSettings.get(me.id);
        JsonObject setting = new JsonObject();
        setting.add("voice_call_waiting", req.get("voice_call_waiting"));
        setting.add("video_call_waiting", req.get("video_call_waiting"));
        setting.add("on_call_times", req.has("on_call_times") ? req.get("on_call_times")
                : saved != null ? saved.get("on_call_times") : new JsonArray());
        if (req.has("appeal_call_waiting")) {
            setting.add("appeal_call_waiting", req.get("appeal_call_waiting"));
            setting.addProperty("set_at", System.currentTimeMillis());
        } else {
            setting.addProperty("appeal_call_waiting", saved != null ? saved.get("appeal_call_waiting").getAsInt() : 0);
            setting.addProperty("set_at", saved != null ? saved.get("set_at").getAsLong() : System.currentTimeMillis());
        }
        callSettings.put(me.id, setting);
        return null;
    }

    private JsonElement notificationSetting(ApiServer.User me) {
        JsonObject data = new JsonObject();
        data.addProperty("chat_noti_type", chatNotificationTypes.getOrDefault(me.id, 0));
        return data;
    }

    private JsonElement onlineAlert(ApiServer.User me) {
        JsonObject data = new JsonObject();
        data.addProperty("online_alert", onlineAlerts.getOrDefault(me.id, false));
        return data;
    }

    private JsonElement blockedUsers(ApiServer.User me) {
        JsonArray list = new JsonArray();
        for (String id : blocked.getOrDefault(me.id, new ArrayList<>())) {
            ApiServer.User user = api.users.get(id);
            if (user != null) {
                JsonObject item = new JsonObject();
                item.addProperty("user_id", user.id);
                item.addProperty("user_name", ApiServer.str(user.profile, "user_name"));
                list.add(item);
            }
        }
        return list;
    }
}
