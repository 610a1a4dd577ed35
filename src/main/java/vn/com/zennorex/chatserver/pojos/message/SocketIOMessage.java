package vn.com.zennorex.chatserver.pojos.message;

/** The body of a chat_message event: {"content": the message}. */
public class SocketIOMessage {
    /**
     * Any value is kept as given, null included; nothing here checks or converts it.
     */
    private Object content;

    public SocketIOMessage(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
