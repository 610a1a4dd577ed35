// Stand-in API server, continued: missions. Each mission asks a user to make one of the app's calls
// a number of times. Once the user has started it (status 3), each such call the server answers
// counts a step; with all its steps done it is cleared (4), and claiming it (5) adds its points.
// Newbie missions: the basic ones, then the advance ones (locked, 1, until every basic one is
// claimed), for the first days after signing up. Timeless missions: by category (1 expert,
// 2 special), some until an end date, after which they are gone.
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MissionApi {
    /** The code telling the app that a timeless mission has ended. */
    static final int MISSION_ENDED = 110;
    /** How long after signing up the newbie missions can be started. */
    static final Duration NEWBIE_TIME = Duration.ofDays(7);

    private static class Mission {
        final String id;
        final String name;
        final String description;
        /** The call that counts a step. */
        final String api;
        final int steps;
        final int point;
        /** yyyyMMddHHmm, or null for none. */
        final String endDate;

        Mission(String id, String name, String description, String api, int steps, int point, String endDate) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.api = api;
            this.steps = steps;
            this.point = point;
            this.endDate = endDate;
        }

        boolean ended() {
            return endDate != null && endDate.compareTo(LocalDateTime.now().format(END_DATE)) < 0;
        }
    }

    private static class Progress {
        int status = 2;
        int steps;
    }

    private static final DateTimeFormatter END_DATE = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    private static final List<Mission> BASIC = Arrays.asList(
            new Mission("set_avatar_image", "Profile picture", "Set a picture of yourself on your profile.", "upl_img", 1, 50, null),
            new Mission("set_about_info", "About you", "Write a few words about yourself on your profile.", "upd_user_inf", 1, 30, null),
            new Mission("add_favorite", "Favourites", "Add 3 people to your favourites.", "add_fav", 3, 30, null),
            new Mission("set_call_waiting", "Call waiting", "Turn on waiting for calls.", "set_call_setting", 1, 30, null),
            new Mission("visit_notification_page", "Notifications", "Have a look at your notifications.", "list_notification", 1, 10, null));
    private static final List<Mission> ADVANCE = Arrays.asList(
            new Mission("purchase_points", "Buy points", "Buy a point package.", "confirm_purchase", 1, 100, null),
            new Mission("comment_buzz", "Comments", "Comment on 3 posts on the timeline.", "add_cmt", 3, 50, null),
            new Mission("like_buzz", "Like a post", "Like a post on the timeline.", "like_buzz", 1, 20, null));

    private final Map<Integer, List<Mission>> timeless = new HashMap<>();
    /** Each user's progress, by user id and mission id. */
    private final Map<String, Map<String, Progress>> progress = new HashMap<>();

    MissionApi(ApiServer api) {
        timeless.put(1, Arrays.asList(
                new Mission("expert_unlock", "Unlock 3 pictures", "Unlock 3 locked pictures of other users.", "unlock", 3, 30, null),
                new Mission("expert_purchase", "Buy points twice", "Buy a point package twice.", "confirm_purchase", 2, 200, null)));
        timeless.put(2, Arrays.asList(
                new Mission("special_comment", "Comment on 5 posts this month", "Comment on 5 posts on the timeline by the end of the month.",
                        "add_cmt", 5, 150, LocalDate.now().with(TemporalAdjusters.lastDayOfMonth()).atTime(23, 59).format(END_DATE))));
        api.on("list_mission", (req, me) -> newbie(me));
        api.on("update_mission", (req, me) -> {
            Mission mission = find(BASIC, str(req, "unique_name"));
            if (mission == null) {
                mission = find(ADVANCE, str(req, "unique_name"));
                if (mission == null || !advanceUnlocked(me)) {
                    throw new ApiServer.Fail(ApiServer.BAD_DATA);
                }
            }
            update(me, mission, req.get("status").getAsInt(), remaining(me).isZero());
            return newbie(me);
        });
        api.on("list_timeless_mission", (req, me) -> timeless(req.get("category").getAsInt(), me));
        api.on("update_timeless_mission", (req, me) -> {
            int category = req.get("category").getAsInt();
            Mission mission = find(timeless.get(category), str(req, "id"));
            if (mission == null || mission.ended()) {
                throw new ApiServer.Fail(MISSION_ENDED);
            }
            update(me, mission, req.get("status").getAsInt(), false);
            return timeless(category, me);
        });
        api.observe(this::step);
    }

    private static Mission find(List<Mission> missions, String id) {
        return missions.stream().filter(m -> m.id.equals(id)).findFirst().orElse(null);
    }

    private Progress progress(ApiServer.User u, Mission mission) {
        return progress.computeIfAbsent(u.id, k -> new HashMap<>()).computeIfAbsent(mission.id, k -> new Progress());
    }

    /** Starts a mission (3) not yet started, or claims one that is cleared (5) for its points. */
    private void update(ApiServer.User me, Mission mission, int status, boolean tooLate) {
        Progress p = progress(me, mission);
        if (status == 3 && (p.status == 2 || p.status == 3) && !tooLate) {
            p.status = 3;
        } else if (status == 5 && p.status == 4) {
            p.status = 5;
            me.addPoints(ApiServer.PointChange.REWARD, mission.point);
        } else {
            throw new ApiServer.Fail(ApiServer.BAD_DATA);
        }
    }

    /** A call the user made: a step of each started mission it counts for. */
    private void step(String call, ApiServer.User me) {
        Map<String, Progress> mine = progress.getOrDefault(me.id, Map.of());
        for (List<Mission> missions : Arrays.asList(BASIC, ADVANCE, timeless.get(1), timeless.get(2))) {
            for (Mission mission : missions) {
                Progress p = mine.get(mission.id);
                if (mission.api.equals(call) && p != null && p.status == 3 && !mission.ended()) {
                    p.steps++;
                    if (p.steps == mission.steps) {
                        p.status = 4;
                    }
                }
            }
        }
    }

    private boolean advanceUnlocked(ApiServer.User me) {
        return BASIC.stream().allMatch(m -> progress(me, m).status == 5);
    }

    private static Duration remaining(ApiServer.User me) {
        Duration left = Duration.between(Instant.now(), me.registered.plus(NEWBIE_TIME));
        return left.isNegative() ? Duration.ZERO : left;
    }

    private JsonElement newbie(ApiServer.User me) {
        boolean unlocked = advanceUnlocked(me);
        Duration left = remaining(me);
        JsonObject data = new JsonObject();
        data.add("basic_missions", newbieList(BASIC, me, true));
        data.add("advance_missions", newbieList(ADVANCE, me, unlocked));
        data.addProperty("total_basic_missions", BASIC.size());
        data.addProperty("completed_basic_missions", BASIC.stream().filter(m -> progress(me, m).status == 5).count());
        data.addProperty("total_advance_missions", ADVANCE.size());
        data.addProperty("completed_advance_missions", ADVANCE.stream().filter(m -> progress(me, m).status == 5).count());
        data.addProperty("unlock_advance_missions", unlocked);
        data.addProperty("can_start_mission", !left.isZero());
        data.addProperty("remaining_time", String.format("%02d%02d%02d", left.toHours(), left.toMinutesPart(), left.toSecondsPart()));
        return data;
    }

    private JsonArray newbieList(List<Mission> missions, ApiServer.User me, boolean unlocked) {
        JsonArray list = new JsonArray();
        for (Mission m : missions) {
            Progress p = progress(me, m);
            JsonObject item = new JsonObject();
            item.addProperty("unique_name", m.id);
            item.addProperty("name", m.name);
            item.addProperty("description", m.description);
            item.addProperty("point", m.point);
            item.addProperty("total_steps", m.steps);
            item.addProperty("current_steps", p.steps);
            item.addProperty("status", unlocked ? p.status : 1);
            list.add(item);
        }
        return list;
    }

    private JsonElement timeless(int category, ApiServer.User me) {
        JsonArray list = new JsonArray();
        for (Mission m : timeless.get(category)) {
            if (!m.ended()) {
                Progress p = progress(me, m);
                JsonObject item = new JsonObject();
                item.addProperty("id", m.id);
                item.addProperty("title", m.name);
                item.addProperty("description", m.description);
                item.addProperty("status", p.status);
                if (m.endDate != null) {
                    item.addProperty("end_date", m.endDate);
                }
                item.addProperty("reward_point", m.point);
                item.addProperty("required_number", m.steps);
                item.addProperty("finished_number", p.steps);
                list.add(item);
            }
        }
        return list;
    }
}
