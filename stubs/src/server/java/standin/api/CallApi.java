// Stand-in API server, continued: calls. A call check answers with the caller's points per minute
// and the user's balance (70 when the caller cannot pay a minute). The chat server, once connected,
// tells of the calls it switches: an answered call is charged to its caller at the end of each
// minute, at the price of the caller's camera state then, and ended by the chat server when the
// caller cannot pay the next one. Users rate the calls they took part in and list them in their call
// log; a test call asked for is placed to its user by the chat server, from a robot user.
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.chat.ChatServer;

public class CallApi implements ChatServer.CallListener {
    public static final int NOT_ENOUGH_POINT = 70;
    /** Points per minute: a voice call, a video call with the caller's camera off, and on. */
    public static final int VOICE_POINT = 5;
    public static final int VIDEO_POINT = 10;
    public static final int CAMERA_POINT = 15;
    /** Below this many minutes of balance the app is told to offer points, this many seconds in. */
    private static final int FEW_MINUTES = 3;
    private static final int SECONDS_TO_OFFER = 10;
    /** The end code of a call whose caller ran out of points. */
    public static final int OUT_OF_POINT = 8;

    public static class Call {
        public final String id;
        public final ApiServer.User caller;
        public final ApiServer.User callee;
        public final boolean video;
        public boolean camera = true;
        public boolean answered;
        public int charged;
        /** When the call was started, answered and ended (epoch millis). */
        public final long startedAt = System.currentTimeMillis();
        public long answeredAt;
        public long endedAt;
        /** The end's code; -1 while the call runs. */
        public int endCode = -1;
        /** Each user's rate of the call: 1 good, 2 bad. */
        public final Map<String, Integer> rates = new HashMap<>();
        ScheduledFuture<?> charging;

        Call(String id, ApiServer.User caller, ApiServer.User callee, boolean video) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
            this.video = video;
        }

        int price() {
            return video ? (camera ? CAMERA_POINT : VIDEO_POINT) : VOICE_POINT;
        }
    }

    public final Map<String, Call> calls = new HashMap<>();

    private final ApiServer api;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "call-charges");
        t.setDaemon(true);
        return t;
    });
    private ChatServer chat;
    private ApiServer.User robot;

    CallApi(ApiServer api) {
        this.api = api;
        api.on("check_call", (req, me) -> check(req, me));
        api.on("check_call_version_2", (req, me) -> {
            JsonObject data = check(req, me);
            data.addProperty("is_using_socket_io", true);
            return data;
        });
        api.on("change_camera_status", (req, me) -> camera(req.get("enable_camera").getAsBoolean(), me));
        api.on("rate_call", (req, me) -> rate(str(req, "call_id"), req.get("rate_type").getAsInt(), me));
        api.on("test_video_call", (req, me) -> testCall(req, me));
        api.on("list_call_log", (req, me) -> callLog(me));
    }

    /** The chat server whose calls are charged here and who places the test calls. */
    public void connect(ChatServer chat) {
        this.chat = chat;
        chat.setCallListener(this);
    }

    /**
     * me asks about a call with frd_id: me is the callee of a call the two have going, otherwise the
     * caller to be.
     */
    private JsonObject check(JsonObject req, ApiServer.User me) {
        ApiServer.User partner = api.user(str(req, "frd_id"));
        boolean video = req.get("call_type").getAsInt() == 1;
        Call running = running(me);
        ApiServer.User caller = running != null && running.callee == me ? partner : me;
        int price = video ? VIDEO_POINT : VOICE_POINT;
        // a video call starts with the camera on
        if (caller == me && me.points < (video ? CAMERA_POINT : VOICE_POINT)) {
            throw new ApiServer.Fail(NOT_ENOUGH_POINT);
        }
        JsonObject data = new JsonObject();
        data.addProperty("caller_point", price);
        data.addProperty("caller_enable_camera_point", CAMERA_POINT);
        data.addProperty("current_point", me.points);
        data.addProperty("show_diaglog_purchase_point", caller.points < FEW_MINUTES * price);
        data.addProperty("time_to_show_dialog", SECONDS_TO_OFFER);
        return data;
    }

    private JsonElement camera(boolean enable, ApiServer.User me) {
        Call call = running(me);
        if (call != null && call.caller == me) {
            call.camera = enable;
        }
        JsonObject data = new JsonObject();
        data.addProperty("current_point", me.points);
        return data;
    }

    private JsonElement rate(String callId, int type, ApiServer.User me) {
        Call call = calls.get(callId);
        if (call == null || call.endCode < 0 || call.caller != me && call.callee != me || type != 1 && type != 2) {
            throw new ApiServer.Fail(ApiServer.BAD_DATA);
        }
        call.rates.put(me.id, type);
        return null;
    }

    private JsonElement testCall(JsonObject req, ApiServer.User me) {
        api.record(api.testCalls, req, me);
        if (chat != null) {
            if (robot == null) {
                JsonObject profile = new JsonObject();
                profile.addProperty("user_name", "Test call");
                robot = api.register(profile);
            }
            String robotId = robot.id;
            // the chat server is told outside this server's lock, as it calls back into it
            clock.execute(() -> chat.placeTestCall(robotId, "Test call", me.id));
        }
        return null;
    }

    /** The user's ended calls, newest first, each with the other user as they are now. */
    private JsonElement callLog(ApiServer.User me) {
        JsonArray list = new JsonArray();
        calls.values().stream()
                .filter(c -> c.endCode >= 0 && (c.caller == me || c.callee == me))
                .sorted(Comparator.comparingLong((Call c) -> c.startedAt).reversed())
                .forEach(c -> {
                    ApiServer.User other = c.caller == me ? c.callee : c.caller;
                    JsonObject item = BuzzApi.author(other);
                    for (String kind : new String[]{"voice_call_waiting", "video_call_waiting"}) {
                        item.addProperty(kind, api.settings.waiting(other, kind));
                    }
                    item.addProperty("is_calling", running(other) != null);
                    item.addProperty("start_time", BuzzApi.time(new Date(c.startedAt)));
                    item.addProperty("call_type", c.video ? 1 : 2);
                    // 0 answered; not answered: 1 a call the user made, 2 a call the user missed
                    item.addProperty("response", c.answered ? 0 : c.caller == me ? 1 : 2);
                    item.addProperty("duration", c.answered ? (c.endedAt - c.answeredAt) / 1000 : 0);
                    list.add(item);
                });
        return list;
    }

    private Call running(ApiServer.User user) {
        for (Call call : calls.values()) {
            if (call.endCode < 0 && (call.caller == user || call.callee == user)) {
                return call;
            }
        }
        return null;
    }

    @Override
    public void started(String id, String caller, String callee, boolean video) {
        synchronized (api) {
            calls.put(id, new Call(id, api.users.get(caller), api.users.get(callee), video));
        }
    }

    @Override
    public void answered(String id) {
        synchronized (api) {
            Call call = calls.get(id);
            if (call.caller != robot) {
                call.charging = clock.scheduleAtFixedRate(() -> charge(call), 1, 1, TimeUnit.MINUTES);
            }
            call.answered = true;
            call.answeredAt = System.currentTimeMillis();
        }
    }

    @Override
    public void ended(String id, int code) {
        synchronized (api) {
            Call call = calls.get(id);
            call.endCode = code;
            call.endedAt = System.currentTimeMillis();
            if (call.charging != null) {
                call.charging.cancel(false);
            }
        }
    }

    /** The minute that ended is paid; a caller who cannot pay the next one has the call ended. */
    private void charge(Call call) {
        boolean over;
        synchronized (api) {
            if (call.endCode >= 0) {
                return;
            }
            int price = call.price();
            call.caller.points -= price;
            call.charged += price;
            over = call.caller.points < price;
        }
        if (over) {
            chat.endCall(call.id, OUT_OF_POINT, "OUT_OF_POINT");
        }
    }
}
