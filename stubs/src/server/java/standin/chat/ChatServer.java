// Stand-in for the app's chat server (socket.io on BuildConfig.CHAT_SERVER_IP:CHAT_SERVER_PORT),
// which cannot be had. It speaks what vn.com.zennorex.chatclient.Client speaks: chat_message
// events carrying a SocketIOMessage, call_message events carrying VoIPEngine's signals.
package standin.chat;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import vn.com.zennorex.Config;
import vn.com.zennorex.chatclient.Client;
import vn.com.zennorex.chatserver.messageio.MessageIO;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.SocketIOMessage;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

/**
 * Signs users in with their id and token, passes messages between them (keeping them for a user
 * who is offline), passes message statuses back to the sender, keeps presence ("2" online, "0"
 * offline, or what the user set) and switches calls: it gives each call a session id and tokens
 * and passes the signals between caller and callee.
 */
public class ChatServer {
    private static final String ONLINE = "2";
    private static final String OFFLINE = "0";

    private final Gson gson = new Gson();
    private final BiPredicate<String, String> tokens;
    private final Map<UUID, String> users = new HashMap<>();
    private final Map<String, SocketIOClient> sockets = new HashMap<>();
    private final Map<String, String> presence = new HashMap<>();
    private final Map<String, List<Message>> kept = new HashMap<>();
    private final Map<String, String> senders = new HashMap<>();
    private final Map<String, Set<String>> acquaintances = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private CallListener callListener;
    private Consumer<Message> relay = message -> { };
    private SocketIOServer server;

    /** Told of the calls this server switches: placed, answered (PICKUP) and ended, with the end's code. */
    public interface CallListener {
        void started(String id, String caller, String callee, boolean video);

        void answered(String id);

        void ended(String id, int code);
    }

    /** tokens tells whether a user id and token are valid, as the API server issued them. */
    public ChatServer(BiPredicate<String, String> tokens) {
        this.tokens = tokens;
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    /** relay gets each message and status passed between users, as the API server keeps them. */
    public void onRelay(Consumer<Message> relay) {
        this.relay = relay;
    }

    public void start(int port) {
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(port);
        configuration.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(configuration);
        server.addEventListener(Client.CHAT_MESSAGE_EVENT, String.class, (socket, data, ack) -> onChat(socket, data));
        server.addEventListener(Client.CALL_MESSAGE_EVENT, String.class, (socket, data, ack) -> onCall(socket, data));
        server.addDisconnectListener(this::onDisconnect);
        server.start();
    }

    public void stop() {
        server.stop();
    }

    private synchronized void onChat(SocketIOClient socket, String data) {
        Message message = MessageIO.readMessage(gson.fromJson(data, SocketIOMessage.class).getContent());
        if (message.msgType == MessageType.AUTH) {
            authenticate(socket, message);
            return;
        }
        String user = users.get(socket.getSessionId());
        if (user == null || !user.equals(message.from)) {
            return;
        }
        switch (message.msgType) {
            case MDS:
                relay.accept(message);
                String sender = senders.get(message.value.split("\\|")[0]);
                if (sender != null) deliver(sender, message);
                break;
            case PRC:
                presence.put(user, message.value);
                announce(user);
                break;
            case CMD:
                if (Config.ServerName.equals(message.to)) {
                    command(user, message.value);
                } else {
                    deliver(message.to, message);
                }
                break;
            default:
                if (message.to == null || message.to.isEmpty() || Config.ServerName.equals(message.to)) {
                    return;
                }
                senders.put(message.id, user);
                relay.accept(message);
                acquaintances.computeIfAbsent(user, u -> new TreeSet<>()).add(message.to);
                acquaintances.computeIfAbsent(message.to, u -> new TreeSet<>()).add(user);
                deliver(message.to, message);
        }
    }

    private void authenticate(SocketIOClient socket, Message message) {
        if (!tokens.test(message.from, message.value)) {
            return;
        }
        users.put(socket.getSessionId(), message.from);
        sockets.put(message.from, socket);
        presence.put(message.from, ONLINE);
        deliver(message.from, new Message(Config.ServerName, message.from, MessageType.AUTH, ""));
        List<Message> waiting = kept.remove(message.from);
        if (waiting != null) {
            for (Message m : waiting) deliver(message.from, m);
        }
        announce(message.from);
    }

    /** fls: every user's presence; al: the presence of those the user talked with; fs|id: one user's. */
    private void command(String user, String command) {
        if (command.equals("fls")) {
            for (String other : new ArrayList<>(presence.keySet())) {
                if (!other.equals(user)) tellPresence(other, user);
            }
        } else if (command.equals("al")) {
            for (String other : acquaintances.getOrDefault(user, Collections.emptySet())) tellPresence(other, user);
        } else if (command.startsWith("fs|")) {
            tellPresence(command.substring(3), user);
        }
    }

    private void announce(String user) {
        for (String other : acquaintances.getOrDefault(user, Collections.emptySet())) tellPresence(user, other);
    }

    private void tellPresence(String of, String to) {
        deliver(to, new Message(of, to, MessageType.PRC, presence.getOrDefault(of, OFFLINE)));
    }

    /** A user who is offline gets the message on signing in, unless it is a passing signal. */
    private void deliver(String to, Message message) {
        SocketIOClient socket = sockets.get(to);
        if (socket != null) {
            socket.sendEvent(Client.CHAT_MESSAGE_EVENT, gson.toJson(new SocketIOMessage(message)));
        } else if (message.msgType != MessageType.CMD && message.msgType != MessageType.PRC
                && message.msgType != MessageType.CALL_CHAT_TYPING) {
            kept.computeIfAbsent(to, u -> new ArrayList<>()).add(message);
        }
    }

    private synchronized void onDisconnect(SocketIOClient socket) {
        String user = users.remove(socket.getSessionId());
        // the user may have signed in again on another socket meanwhile
        if (user != null && sockets.remove(user, socket)) {
            presence.put(user, OFFLINE);
            announce(user);
        }
    }

    private synchronized void onCall(SocketIOClient socket, String data) {
        String user = users.get(socket.getSessionId());
        if (user == null) {
            return;
        }
        JsonObject signal = JsonParser.parseString(data).getAsJsonObject();
        String type = text(signal, "type");
        if (type.equals("MAKE_CALL")) {
            makeCall(user, signal);
            return;
        }
        Call call = calls.get(user);
        String sessionId = text(signal, "sessionId");
        if (call == null || sessionId != null && !sessionId.equals(call.id)) {
            return;
        }
        switch (type) {
            case "NOTIFY_RECEIVED":
                send(call.caller, signal("RINGING", call.id));
                break;
            case "PICKUP":
                if (callListener != null) callListener.answered(call.id);
                send(call.caller, signal("STREAM_READY", call.id));
                send(call.callee, signal("STREAM_READY", call.id));
                break;
            case "PING":
                // no answer while the other side is away, so the caller's ping time-out ends the call
                if (call.test || sockets.containsKey(call.peer(user))) send(user, signal("PONG", call.id));
                break;
            case "CANCEL":
                end(call, user, 3, "CALLER_CANCEL");
                break;
            case "DECLINE":
                end(call, user, 4, "CALLEE_DECLINE");
                break;
            case "END":
                end(call, user, signal.get("code").getAsInt(), text(signal, "reason"));
                break;
        }
    }

    private void makeCall(String user, JsonObject request) {
        String callee = text(request, "callee");
        if (!user.equals(text(request, "caller")) || callee == null) {
            return;
        }
        // a new call from someone the server still has in a call means the old one is over
        if (calls.containsKey(user)) end(calls.get(user), user, 0, null);
        if (!sockets.containsKey(callee) || calls.containsKey(callee)) {
            JsonObject refused = signal("STATE_END", null);
            refused.addProperty("code", sockets.containsKey(callee) ? 7 : 6);
            refused.addProperty("reason", sockets.containsKey(callee) ? "CALLEE_BUSY" : "CALLEE_OFFLINE");
            send(user, refused);
            return;
        }
        Call call = new Call(user, callee, false);
        calls.put(user, call);
        calls.put(callee, call);
        JsonObject connect = signal("CONNECT", call.id);
        connect.addProperty("tokenId", UUID.randomUUID().toString());
        send(user, connect);
        notify(call, request);
    }

    /**
     * The test call a user asked for: the caller is the given (robot) user, who has no socket; the
     * call runs as any other once the user picks up, with no stream from the caller.
     */
    public synchronized void placeTestCall(String robot, String robotName, String user) {
        if (!sockets.containsKey(user) || calls.containsKey(user)) return;
        Call call = new Call(robot, user, true);
        calls.put(user, call);
        JsonObject request = new JsonObject();
        request.addProperty("caller", robot);
        request.addProperty("callee", user);
        request.addProperty("callerName", robotName);
        request.addProperty("callType", "VIDEO");
        notify(call, request);
    }

    /** Tells a connected user of the ranks they just reached: popups is a JSON array of {rank, reward}. */
    public synchronized void rankUp(String user, String popups) {
        if (sockets.containsKey(user)) deliver(user, new Message(Config.ServerName, user, MessageType.UPRANK_POPUP, popups));
    }

    /** Ends a call for the server's own reason: both sides are told. */
    public synchronized void endCall(String id, int code, String reason) {
        for (Call call : calls.values()) {
            if (call.id.equals(id)) {
                end(call, call.caller, code, reason);
                send(call.caller, endSignal(call, code, reason));
                return;
            }
        }
    }

    private void notify(Call call, JsonObject request) {
        if (callListener != null) {
            callListener.started(call.id, call.caller, call.callee, "VIDEO".equals(text(request, "callType")));
        }
        JsonObject notify = signal("NOTIFY", call.id);
        notify.addProperty("tokenId", UUID.randomUUID().toString());
        for (String key : new String[]{"caller", "callee", "callerName", "callType"}) {
            notify.add(key, request.get(key));
        }
        send(call.callee, notify);
    }

    private void end(Call call, String user, int code, String reason) {
        calls.remove(call.caller);
        calls.remove(call.callee);
        if (callListener != null) callListener.ended(call.id, code);
        send(call.peer(user), endSignal(call, code, reason));
    }

    private static JsonObject endSignal(Call call, int code, String reason) {
        JsonObject end = signal("STATE_END", call.id);
        end.addProperty("code", code);
        end.addProperty("reason", reason);
        return end;
    }

    private static JsonObject signal(String type, String sessionId) {
        JsonObject signal = new JsonObject();
        signal.addProperty("type", type);
        signal.addProperty("sessionId", sessionId);
        return signal;
    }

    private void send(String user, JsonObject signal) {
        SocketIOClient socket = sockets.get(user);
        if (socket != null) socket.sendEvent(Client.CALL_MESSAGE_EVENT, signal.toString());
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static class Call {
        final String id = UUID.randomUUID().toString();
        final String caller;
        final String callee;
        /** A test call: its caller is the server's robot, always there. */
        final boolean test;

        Call(String caller, String callee, boolean test) {
            this.caller = caller;
            this.callee = callee;
            this.test = test;
        }

        String peer(String user) {
            return user.equals(caller) ? callee : caller;
        }
    }
}
