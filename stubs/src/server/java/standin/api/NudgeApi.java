// Stand-in API server, continued: the vibrations (nudges) a caller can send during a call, each
// lasting some seconds for a price in points, to a user whose profile says "vibration_active".
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class NudgeApi {
    // reply codes the app reads when sending one: 70 not enough points, 406 not sent
    static final int NOT_ENOUGH_POINT = 70;
    static final int NOT_SENT = 406;

    private final JsonArray nudges = new JsonArray();
    private final ApiServer api;

    NudgeApi(ApiServer api) {
        this.api = api;
        int id = 1;
        for (int seconds : new int[]{3, 5, 10}) {
            JsonObject nudge = new JsonObject();
            nudge.addProperty("id", String.valueOf(id++));
            nudge.addProperty("duration", seconds);
            nudge.addProperty("point", seconds * 4);
            nudges.add(nudge);
        }
        api.on("list_nudges", (req, me) -> nudges);
        api.on("send_nudges", (req, me) -> send(req, me));
    }

    private JsonElement send(JsonObject req, ApiServer.User me) {
        ApiServer.User receiver = api.user(str(req, "rcv_id"));
        JsonElement active = receiver.profile.get("vibration_active");
        JsonObject nudge = null;
        for (JsonElement e : nudges) {
            if (e.getAsJsonObject().get("id").getAsString().equals(str(req, "pkg_id"))) {
                nudge = e.getAsJsonObject();
            }
        }
        if (nudge == null || active == null || !active.getAsBoolean()) {
            throw new ApiServer.Fail(NOT_SENT);
        }
        int price = nudge.get("point").getAsInt();
        if (me.points < price) {
            throw new ApiServer.Fail(NOT_ENOUGH_POINT);
        }
        me.addPoints(ApiServer.PointChange.SPENT, -price);
        return api.record(api.nudges, req, me);
    }
}
