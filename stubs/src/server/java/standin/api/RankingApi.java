// Stand-in API server, continued: the rankings. The users who joined the ranking are ranked by the
// points they earned from other users in a period: yesterday (ranking type 0), a week from Monday
// to Sunday (1) or a calendar month (2), the current one or the one the app names by its first and
// last day; each with the rank it had in the period before. A viewer's own rank is the tier of all
// the points they bought; the chat server, once connected, tells a user of each rank they reach
// (the ranks give no reward here).
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import standin.chat.ChatServer;

public class RankingApi {
    private static final String[] RANKS = {"beginner", "regular", "bronze", "silver", "gold", "platinum",
            "diamond", "black_diamond", "legend"};
    /** The points bought from which each rank starts. */
    private static final int[] RANK_POINTS = {0, 100, 50000, 200000, 500000, 1000000, 5000000, 10000000, 30000000};

    private final ApiServer api;
    /** The ids of the users who joined the ranking. */
    public final Set<String> joined = new HashSet<>();
    /** Each user's rank after their last call. */
    private final Map<String, Integer> ranks = new HashMap<>();
    private ChatServer chat;

    RankingApi(ApiServer api) {
        this.api = api;
        api.on("list_ranking", (req, me) -> list(req));
        api.on("get_viewer_point_rank_info", (req, me) -> rankInfo(me));
        api.on("get_join_ranking", (req, me) -> {
            JsonObject data = new JsonObject();
            data.addProperty("is_agree_ranking", joined.contains(me.id) ? 1 : 0);
            return data;
        });
        api.on("join_ranking", (req, me) -> {
            if (req.get("is_agree_ranking").getAsInt() == 1) {
                joined.add(me.id);
            } else {
                joined.remove(me.id);
            }
            return null;
        });
        api.observe((call, me) -> rankUp(me));
    }

    /** The chat server that tells the users of the ranks they reach. */
    public void connect(ChatServer chat) {
        this.chat = chat;
    }

    /** After a call of the user's (a purchase), every rank their bought points passed since. */
    private void rankUp(ApiServer.User me) {
        int from = ranks.getOrDefault(me.id, 0);
        int to = rank(sum(me, ApiServer.PointChange.BOUGHT, LocalDate.MIN, LocalDate.MAX));
        ranks.put(me.id, to);
        if (chat == null || to <= from) {
            return;
        }
        JsonArray popups = new JsonArray();
        for (int rank = from + 1; rank <= to; rank++) {
            JsonObject popup = new JsonObject();
            popup.addProperty("rank", RANKS[rank]);
            popup.addProperty("reward", 0);
            popups.add(popup);
        }
        // the chat server is told outside this server's lock, as it calls back into it
        CompletableFuture.runAsync(() -> chat.rankUp(me.id, popups.toString()));
    }

    private JsonElement list(JsonObject req) {
        int type = req.get("ranking_type").getAsInt();
        LocalDate today = LocalDate.now();
        LocalDate from;
        LocalDate to;
        if (str(req, "from_time") != null) {
            from = LocalDate.parse(str(req, "from_time"), DateTimeFormatter.BASIC_ISO_DATE);
            to = LocalDate.parse(str(req, "to_time"), DateTimeFormatter.BASIC_ISO_DATE);
        } else if (type == 0) {
            from = today.minusDays(1);
            to = from;
        } else if (type == 1) {
            from = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            to = from.plusDays(6);
        } else {
            from = today.withDayOfMonth(1);
            to = today.with(TemporalAdjusters.lastDayOfMonth());
        }
        List<ApiServer.User> ranked = ranked(from, to);
        List<ApiServer.User> before = type == 2
                ? ranked(from.minusMonths(1), from.minusDays(1))
                : ranked(from.minusDays(type == 0 ? 1 : 7), to.minusDays(type == 0 ? 1 : 7));
        JsonArray list = new JsonArray();
        for (ApiServer.User u : ranked) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", u.id);
            for (String key : new String[]{"user_name", "ava_id", "bir"}) {
                if (u.profile.has(key)) {
                    row.add(key, u.profile.get(key));
                }
            }
            if (u.profile.has("login_time")) {
                row.add("last_login", u.profile.get("login_time"));
            }
            int previous = before.indexOf(u) + 1;
            row.addProperty("rank", list.size() + 1);
            row.addProperty("previous_rank", previous);
            row.addProperty("new_top", previous == 0);
            row.addProperty("flag", 1);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The joined users who earned points from the day from to the day to, most points first. */
    private List<ApiServer.User> ranked(LocalDate from, LocalDate to) {
        Map<ApiServer.User, Integer> earned = new HashMap<>();
        for (ApiServer.User u : api.users.values()) {
            int sum = sum(u, ApiServer.PointChange.EARNED, from, to);
            if (joined.contains(u.id) && sum > 0) {
                earned.put(u, sum);
            }
        }
        List<ApiServer.User> ranked = new ArrayList<>(earned.keySet());
        ranked.sort(Comparator.comparing((ApiServer.User u) -> -earned.get(u)).thenComparing(u -> Integer.parseInt(u.id)));
        return ranked;
    }

    private static int sum(ApiServer.User u, String kind, LocalDate from, LocalDate to) {
        int sum = 0;
        for (ApiServer.PointChange change : u.pointLog) {
            if (change.kind.equals(kind) && !change.day.isBefore(from) && !change.day.isAfter(to)) {
                sum += change.amount;
            }
        }
        return sum;
    }

    private static JsonElement rankInfo(ApiServer.User me) {
        int bought = sum(me, ApiServer.PointChange.BOUGHT, LocalDate.MIN, LocalDate.MAX);
        JsonObject data = new JsonObject();
        data.addProperty("rank", RANKS[rank(bought)]);
        data.addProperty("point", bought);
        return data;
    }

    private static int rank(int bought) {
        int rank = 0;
        while (rank + 1 < RANKS.length && bought >= RANK_POINTS[rank + 1]) {
            rank++;
        }
        return rank;
    }
}
