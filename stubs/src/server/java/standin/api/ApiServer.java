// Stand-in for the app's API server (BuildConfig.SERVER_URL, port 9119), which cannot be had.
// JSON bodies posted to it are answered by their "api" value from state kept in memory for the run:
// users registered by "reg", the tokens it issues and checks, and what each call stores.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import vn.com.zennorex.chatserver.pojos.message.Message;

public class ApiServer {
    public static final int PORT = 9119;

    // reply codes, as the app's ErrorString names them: 1 server error (an unknown call), 2 wrong
    // data, 10 email not found; 3, a token this server did not issue, gets the app's generic alert
    public static final int UNKNOWN_API = 1;
    public static final int BAD_DATA = 2;
    public static final int BAD_TOKEN = 3;
    public static final int EMAIL_NOT_FOUND = 10;

    /** Answers one call: returns the reply's "data" (null for none) or throws Fail. */
    interface Handler {
        JsonElement answer(JsonObject request, User me);
    }

    static class Fail extends RuntimeException {
        final int code;
        /** The reply's "data" that goes with the code, if any. */
        final JsonElement data;

        Fail(int code) {
            this(code, null);
        }

        Fail(int code, JsonElement data) {
            super("code " + code);
            this.code = code;
            this.data = data;
        }
    }

    /** A change of a user's points on a day, of a kind: bought, earned from other users, spent, a reward. */
    public static class PointChange {
        public static final String BOUGHT = "bought";
        public static final String EARNED = "earned";
        public static final String SPENT = "spent";
        public static final String REWARD = "reward";

        public final String kind;
        public final LocalDate day;
        public final int amount;

        public PointChange(String kind, LocalDate day, int amount) {
            this.kind = kind;
            this.day = day;
            this.amount = amount;
        }
    }

    public static class User {
        public final String id;
        public final String token = UUID.randomUUID().toString();
        public String email;
        public String password = UUID.randomUUID().toString().substring(0, 8);
        /** The profile as the app sent it (reg) and edits it, by the request's keys. */
        public final JsonObject profile;
        public int points;
        public final Instant registered = Instant.now();
        /** Every change of the points, as the rankings count them. */
        public final List<PointChange> pointLog = new ArrayList<>();
        /** When the user last made a call (epoch millis). */
        public long lastSeen;
        /** Whether the age is verified: the birthday last sent makes the user 18 or older. */
        public boolean ageVerified;

        User(String id, JsonObject profile) {
            this.id = id;
            this.email = id + "@chat-service.example";
            this.profile = profile;
        }

        /** Verifies the age by the birthday of the profile. */
        void verifyAge() {
            ageVerified = age(str(profile, "bir")) >= 18;
        }

        /** Adds the amount (negative when spent) to the points, logged as of today. */
        public void addPoints(String kind, int amount) {
            points += amount;
            pointLog.add(new PointChange(kind, LocalDate.now(), amount));
        }
    }

    public final Map<String, User> users = new HashMap<>();
    public final Map<String, User> byToken = new HashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();
    public final List<JsonObject> banners = new ArrayList<>();
    public final List<JsonObject> nudges = new ArrayList<>();
    public final List<JsonObject> failedPurchases = new ArrayList<>();
    public final List<String> passwordMails = new ArrayList<>();
    /** Test calls asked for, each to be placed to its user. */
    public final List<JsonObject> testCalls = new ArrayList<>();
    public final Map<String, JsonObject> translationTargets = new HashMap<>();
    /** Messages and statuses the chat server passed between users, in order (ChatServer.onRelay). */
    public final List<Message> relayed = new ArrayList<>();
    public final PointsApi points;
    public final CallApi calls;
    public final HomeApi home;
    public final BuzzApi buzz;
    public final AccountApi account;
    public final SettingsApi settings;
    public final RankingApi ranking;
    /** Whom each user follows (their favourites): user id to the ids they added, oldest first. */
    public final Map<String, List<String>> favourites = new HashMap<>();
    public final NotificationsApi notifications;
    private final GiftApi gifts;

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Handler> openHandlers = new HashMap<>();
    private final List<BiConsumer<String, User>> observers = new ArrayList<>();
    private int nextUserId = 1000;
    private HttpServer server;

    private ApiServer() {
        onOpen("get_info_non_token", (req, me) -> infoNonToken(user(str(req, "user_id"))));
        onOpen("fgt_pwd_version_2", (req, me) -> forgotPassword(str(req, "email")));
        on("list_banner_client_ver2", (req, me) -> banners(me));
        on("update_failed_purchase", (req, me) -> record(failedPurchases, req, me));
        on("upsert_translation_target", (req, me) -> translationTarget(req, me));
        new ChatApi(this);
        points = new PointsApi(this);
        calls = new CallApi(this);
        home = new HomeApi(this);
        buzz = new BuzzApi(this);
        account = new AccountApi(this);
        settings = new SettingsApi(this);
        ranking = new RankingApi(this);
        new MissionApi(this);
        new UnlockApi(this);
        notifications = new NotificationsApi(this);
        new InCallApi(this);
        new TemplateApi(this);
        gifts = new GiftApi(this);
        new HistoryApi(this);
        new NudgeApi(this);
    }

    /** A call that needs a valid "token"; me is its user. */
    void on(String api, Handler handler) {
        handlers.put(api, handler);
    }

    /** Told of each call, by its "api", that a signed-in user made and that did not fail. */
    void observe(BiConsumer<String, User> observer) {
        observers.add(observer);
    }

    /** A call made without a token; me is null. */
    void onOpen(String api, Handler handler) {
        openHandlers.put(api, handler);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.server.createContext("/", api::exchange);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject req = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement data = dispatch(req);
            reply.addProperty("code", 0);
            if (data != null) {
                reply.add("data", data);
            }
        } catch (Fail f) {
            reply.addProperty("code", f.code);
            if (f.data != null) {
                reply.add("data", f.data);
            }
        } catch (RuntimeException e) {
            reply.addProperty("code", BAD_DATA);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonElement dispatch(JsonObject req) {
        String api = str(req, "api");
        Handler open = openHandlers.get(api);
        if (open != null) {
            return open.answer(req, null);
        }
        Handler handler = handlers.get(api);
        if (handler == null) {
            throw new Fail(UNKNOWN_API);
        }
        User me = byToken.get(str(req, "token"));
        if (me == null) {
            throw new Fail(BAD_TOKEN);
        }
        me.lastSeen = System.currentTimeMillis();
        JsonElement data = handler.answer(req, me);
        observers.forEach(o -> o.accept(api, me));
        return data;
    }

    public synchronized void relay(Message message) {
        relayed.add(message);
        gifts.charge(message);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public User user(String id) {
        User u = users.get(id);
        if (u == null) {
            throw new Fail(BAD_DATA);
        }
        return u;
    }

    /** The ids of the users u follows. */
    public synchronized List<String> following(User u) {
        return favourites.computeIfAbsent(u.id, id -> new ArrayList<>());
    }

    /** Makes a user of a sign-up's fields ("reg") and issues its token. */
    public synchronized User register(JsonObject signUp) {
        JsonObject profile = signUp.deepCopy();
        profile.remove("api");
        User u = new User(String.valueOf(nextUserId++), profile);
        u.verifyAge();
        users.put(u.id, u);
        byToken.put(u.token, u);
        return u;
    }

    private JsonElement infoNonToken(User u) {
        JsonObject data = new JsonObject();
        String avaId = str(u.profile, "ava_id");
        if (avaId != null) {
            data.addProperty("ava_id", avaId);
        }
        data.addProperty("age", age(str(u.profile, "bir")));
        return data;
    }

    /** Age in whole years from a yyyyMMdd birthday; 0 when none was given. */
    static int age(String birthday) {
        if (birthday == null || birthday.isEmpty()) {
            return 0;
        }
        LocalDate born = LocalDate.parse(birthday, DateTimeFormatter.BASIC_ISO_DATE);
        return Period.between(born, LocalDate.now()).getYears();
    }

    private JsonElement forgotPassword(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                passwordMails.add(u.email);
                return null;
            }
        }
        throw new Fail(EMAIL_NOT_FOUND);
    }

    /** Banners meant for the user's point range. */
    private JsonElement banners(User me) {
        JsonArray list = new JsonArray();
        for (JsonObject b : banners) {
            if (b.get("from_point").getAsLong() <= me.points && me.points <= b.get("to_point").getAsLong()) {
                list.add(b);
            }
        }
        return list;
    }

    /** Keeps the call's fields with the id of the user who made it. */
    JsonElement record(List<JsonObject> into, JsonObject req, User me) {
        JsonObject entry = req.deepCopy();
        entry.remove("token");
        entry.addProperty("user_id", me.id);
        into.add(entry);
        return null;
    }

    private JsonElement translationTarget(JsonObject req, User me) {
        User friend = user(str(req, "frd_id"));
        JsonObject pair = new JsonObject();
        pair.addProperty("user_lang", str(req, "user_lang"));
        pair.addProperty("friend_lang", str(req, "friend_lang"));
        translationTargets.put(me.id + ":" + friend.id, pair);
        return null;
    }

    Handler handler(String api) {
        return handlers.get(api);
    }
}
