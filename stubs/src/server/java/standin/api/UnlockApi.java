// Stand-in API server, continued: locked pictures. A user sees another user's locked picture once
// they have unlocked it, paying its price in points, which its owner earns.
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

class UnlockApi {
    /** The price of a picture, in points. */
    static final int PRICE = 10;
    /** The app's code for too few points. */
    static final int NOT_ENOUGH_POINT = 70;

    private final ApiServer api;
    /** "user id:picture id" of the pictures each user unlocked. */
    private final Set<String> unlocked = new HashSet<>();

    UnlockApi(ApiServer api) {
        this.api = api;
        api.on("check_unlock", (req, me) -> {
            api.user(str(req, "req_user_id"));
            JsonObject data = new JsonObject();
            data.addProperty("is_unlock", isUnlocked(req, me) ? 1 : 0);
            data.addProperty("price", PRICE);
            return data;
        });
        api.on("unlock", (req, me) -> unlock(req, me));
    }

    private boolean isUnlocked(JsonObject req, ApiServer.User me) {
        return me.id.equals(str(req, "req_user_id")) || unlocked.contains(me.id + ":" + str(req, "img_id"));
    }

    private JsonElement unlock(JsonObject req, ApiServer.User me) {
        ApiServer.User owner = api.user(str(req, "req_user_id"));
        JsonObject data = new JsonObject();
        data.addProperty("price", PRICE);
        if (!isUnlocked(req, me)) {
            if (me.points < PRICE) {
                data.addProperty("point", me.points);
                throw new ApiServer.Fail(NOT_ENOUGH_POINT, data);
            }
            me.addPoints(ApiServer.PointChange.SPENT, -PRICE);
            owner.addPoints(ApiServer.PointChange.EARNED, PRICE);
            unlocked.add(me.id + ":" + str(req, "img_id"));
        }
        data.addProperty("point", me.points);
        return data;
    }
}
