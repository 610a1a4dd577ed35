package vn.com.zennorex.chatserver.messageio;

import com.google.gson.Gson;

import vn.com.zennorex.chatclient.Client;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.SocketIOMessage;

/**
 * Writes messages to the client's socket and reads them from its events. A chat message travels
 * as the JSON text of a SocketIOMessage on the chat_message event, a call signal as its own text
 * on the call_message event. The send methods return 0 when the message went out.
 */
public class MessageIO {
    /**
     * One shared Gson instance; Gson is thread-safe, so concurrent sends and reads may use it.
     */
    private static final Gson gson = new Gson();

    public static int sendMessage(Client client, Message message) {
        // When there is no socket or it is disconnected, nothing is emitted and the method returns
        // 1.
        if (client.soc == null || !client.soc.connected()) {
            return 1;
        }
        // The Message is wrapped in a SocketIOMessage before serializing, so the server receives
        // the wrapper's JSON shape, not the bare Message.
        client.soc.emit(Client.CHAT_MESSAGE_EVENT, gson.toJson(new SocketIOMessage(message)));
        return 0;
    }

    /** Call signals go out only once the server has accepted the user. */
    public static int sendCallMessage(boolean authenSuccess, Client client, String message) {
        // Authentication is checked before the socket, so an unaccepted user never emits, even
        // while connected.
        if (!authenSuccess || client.soc == null || !client.soc.connected()) {
            return 1;
        }
        client.soc.emit(Client.CALL_MESSAGE_EVENT, message);
        return 0;
    }

    public static Message readMessage(Object content) {
        // Going through a Gson tree lets any object Gson can serialize map onto Message fields by
        // name. Fields that are absent stay null.
        return gson.fromJson(gson.toJsonTree(content), Message.class);
    }
}
