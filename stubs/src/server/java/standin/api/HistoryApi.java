// Stand-in API server, continued: footprints. Opening another user's profile (get_basic_info) leaves
// the opener in that user's visitors and the user in the opener's footprints; unlocking a user's
// locked picture puts the unlocker in that user's secret-picture list. The lists and their counts.
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class HistoryApi {
    private final ApiServer api;
    /** [visitor, visited] pairs, latest first, each pair once. */
    private final List<String[]> visits = new ArrayList<>();
    /** [unlocker, owner] pairs, latest first, each pair once. */
    private final List<String[]> unlocks = new ArrayList<>();

    HistoryApi(ApiServer api) {
        this.api = api;
        ApiServer.Handler basicInfo = api.handler("get_basic_info");
        api.on("get_basic_info", (req, me) -> {
            JsonElement data = basicInfo.answer(req, me);
            log(visits, me.id, str(req, "req_user_id"));
            return data;
        });
        ApiServer.Handler unlock = api.handler("unlock");
        api.on("unlock", (req, me) -> {
            JsonElement data = unlock.answer(req, me);
            log(unlocks, me.id, str(req, "req_user_id"));
            return data;
        });
        api.on("lst_chk_out", (req, me) -> api.notifications.people(others(visits, me, 1), req));
        api.on("lst_my_footprint", (req, me) -> api.notifications.people(others(visits, me, 0), req));
        api.on("lst_unlock_backstage", (req, me) -> api.notifications.people(others(unlocks, me, 1), req));
        api.on("get_history_number", (req, me) -> {
            JsonObject data = new JsonObject();
            data.addProperty("checkout_num", others(visits, me, 1).size());
            data.addProperty("my_footprint_num", others(visits, me, 0).size());
            data.addProperty("fvt_num", api.notifications.followers(me).size());
            data.addProperty("unlock_backstage_num", others(unlocks, me, 1).size());
            return data;
        });
    }

    private static void log(List<String[]> pairs, String from, String to) {
        if (!from.equals(to)) {
            pairs.removeIf(p -> p[0].equals(from) && p[1].equals(to));
            pairs.add(0, new String[]{from, to});
        }
    }

    /** The other side of the pairs where me stands at index side, latest first. */
    private static List<String> others(List<String[]> pairs, ApiServer.User me, int side) {
        List<String> ids = new ArrayList<>();
        for (String[] p : pairs) {
            if (p[side].equals(me.id)) {
                ids.add(p[1 - side]);
            }
        }
        return ids;
    }
}
