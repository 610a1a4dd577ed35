// Stand-in API server, continued: registration and sign-in (reg, reg_by_fb, login by another
// system's id), the session each answers with, the region list, install counts, campaign (CM) codes
// by device, the forbidden words, the example pictures, a user's profile and its update, and
// avatar uploads to the image server.
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountApi {
    // reply code of a sign-in with an id no user is linked to: the app goes on to registration
    public static final int NOT_LINKED = 10;
    // image kind of an avatar (UploadImageRequest's img_cat)
    public static final String AVATAR = "3";

    /** Settings of the server every session carries (point costs, review switches, home page). */
    public final JsonObject settings = new JsonObject();
    /** Region groups as list_region answers them: group_name and regions of code and alias. */
    public final JsonArray regionGroups = new JsonArray();
    /** The country the region list names as the caller's (by its address); null when unknown. */
    public String country;
    public final Set<String> installs = new HashSet<>();
    /** Campaign codes by the device they were installed on. */
    public final Map<String, String> cmCodes = new HashMap<>();
    /** Forbidden words by place: key_profile, key_time_line, key_chat. */
    public final Map<String, List<String>> dirtyWords = new HashMap<>();
    /** Ids of example pictures: 0 how a picture must not look, 1 how it should. */
    public final Map<Integer, List<String>> demoImages = new HashMap<>();

    private final ApiServer api;
    private int nextImageId = 1;

    AccountApi(ApiServer api) {
        this.api = api;
        settings.addProperty("chat_point", 2);
        settings.addProperty("save_image_point", 5);
        settings.addProperty("online_alert_point", 10);
        settings.addProperty("enable_get_free_point", 1);
        region("Asia", 1, "Japan", 2, "Vietnam", 3, "Thailand");
        region("Americas", 10, "United States", 11, "Brazil");
        region("Europe", 20, "France", 21, "Germany");
        api.onOpen("reg", (req, me) -> registration(api.register(req)));
        api.onOpen("reg_by_fb", (req, me) -> {
            if (isLinked(str(req, "fb_id"))) {
                throw new ApiServer.Fail(ApiServer.BAD_DATA);
            }
            return registration(api.register(req));
        });
        api.onOpen("login_by_fb", (req, me) -> session(linked(str(req, "fb_id"))));
        api.onOpen("login_by_mocom", (req, me) -> session(linked(str(req, "mocom_id"))));
        api.onOpen("login_by_famu", (req, me) -> session(linked(str(req, "famu_id"))));
        api.onOpen("list_region", (req, me) -> regions());
        api.onOpen("install_count", (req, me) -> {
            installs.add(str(req, "device_id"));
            return null;
        });
        api.onOpen("check_cm_code", (req, me) -> {
            JsonObject data = new JsonObject();
            data.addProperty("cm_code_exist", cmCodes.containsKey(str(req, "device_id")) ? 1 : 0);
            return data;
        });
        api.onOpen("get_dirty_word", (req, me) -> {
            JsonObject data = new JsonObject();
            dirtyWords.forEach((place, words) -> data.add(place, strings(words)));
            return data;
        });
        api.onOpen("list_demo_img", (req, me) -> {
            JsonArray list = new JsonArray();
            for (String id : demoImages.getOrDefault(req.get("type").getAsInt(), new ArrayList<>())) {
                JsonObject image = new JsonObject();
                image.addProperty("img_id", id);
                list.add(image);
            }
            return list;
        });
        api.on("get_user_info", (req, me) -> {
            String id = str(req, "req_user_id");
            return userInfo(id == null ? me : api.user(id));
        });
        api.on("upd_user_inf", (req, me) -> update(req, me));
    }

    private void region(String group, Object... codesAndNames) {
        JsonArray regions = new JsonArray();
        for (int i = 0; i < codesAndNames.length; i += 2) {
            JsonObject region = new JsonObject();
            region.addProperty("code", (Integer) codesAndNames[i]);
            region.addProperty("alias", (String) codesAndNames[i + 1]);
            regions.add(region);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("group_name", group);
        entry.add("regions", regions);
        regionGroups.add(entry);
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    /** The user whose registration carried this id of another system (sent as fb_id). */
    private ApiServer.User linked(String otherSystemId) {
        for (ApiServer.User u : api.users.values()) {
            if (otherSystemId != null && otherSystemId.equals(str(u.profile, "fb_id"))) {
                return u;
            }
        }
        throw new ApiServer.Fail(NOT_LINKED);
    }

    /** An id of another system links one account only. */
    private boolean isLinked(String otherSystemId) {
        try {
            linked(otherSystemId);
            return true;
        } catch (ApiServer.Fail notLinked) {
            return false;
        }
    }

    /**
     * The session of a sign-in: token, the user as the app keeps it, and the server's settings. The
     * token is good again from here, as after a logout.
     */
    JsonObject session(ApiServer.User u) {
        api.byToken.put(u.token, u);
        JsonObject data = settings.deepCopy();
        data.addProperty("token", u.token);
        data.addProperty("user_id", u.id);
        for (String key : new String[]{"user_name", "user_type", "gender", "ava_id"}) {
            if (u.profile.has(key)) {
                data.add(key, u.profile.get(key));
            }
        }
        data.addProperty("finish_register", finishRegister(u));
        data.addProperty("verification_flag", u.ageVerified ? 1 : 0);
        data.addProperty("point", u.points);
        return data;
    }

    /** A new account: its session with the email and password made for it and nobody blocked yet. */
    private JsonObject registration(ApiServer.User u) {
        JsonObject data = session(u);
        data.addProperty("email", u.email);
        data.addProperty("pwd", u.password);
        data.add("blocked_users", new JsonArray());
        return data;
    }

    /** Registration is finished once the profile has a name and a birthday. */
    private static int finishRegister(ApiServer.User u) {
        return str(u.profile, "user_name") != null && str(u.profile, "bir") != null ? 1 : 0;
    }

    private JsonObject regions() {
        JsonObject data = new JsonObject();
        data.addProperty("total", regionGroups.size());
        if (country != null) {
            data.addProperty("country", country);
        }
        data.add("list", regionGroups);
        return data;
    }

    private JsonObject userInfo(ApiServer.User u) {
        JsonObject data = u.profile.deepCopy();
        data.addProperty("user_id", u.id);
        data.addProperty("age", ApiServer.age(str(u.profile, "bir")));
        data.addProperty("point", u.points);
        return data;
    }

    /** Takes the fields sent; the answer says whether registration is now finished and the age verified. */
    private JsonObject update(JsonObject req, ApiServer.User me) {
        for (Map.Entry<String, JsonElement> field : req.entrySet()) {
            if (!field.getKey().equals("api") && !field.getKey().equals("token")) {
                me.profile.add(field.getKey(), field.getValue());
            }
        }
        me.verifyAge();
        JsonObject data = new JsonObject();
        data.addProperty("finish_register", finishRegister(me));
        data.addProperty("verification_flag", me.ageVerified ? 1 : 0);
        return data;
    }

    /**
     * An image posted to the image server (api=upl_img): kept when its MD5 sum is the one sent; an
     * avatar becomes the user's. Answers the JSON reply: the new image's id, approved.
     */
    JsonObject upload(Map<String, String> query, byte[] image) {
        JsonObject reply = new JsonObject();
        ApiServer.User me = api.byToken.get(query.get("token"));
        if (me == null) {
            reply.addProperty("code", ApiServer.BAD_TOKEN);
            return reply;
        }
        if (!md5(image).equals(query.get("sum"))) {
            reply.addProperty("code", ApiServer.BAD_DATA);
            return reply;
        }
        String id = "img-" + nextImageId++;
        api.images.put(id, image);
        if (AVATAR.equals(query.get("img_cat"))) {
            me.profile.addProperty("ava_id", id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("img_id", id);
        data.addProperty("is_app", 1);
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
