package us.dalsano.chat.chat;

import java.io.Serializable;

import vn.com.zennorex.chatserver.pojos.message.Message;

/** A message of the chat server as the screens get it in ChatManager's broadcasts. */
public class MessageClient implements Serializable {
    /**
     * Serializing also needs the Message to be serializable, since it is kept as a plain field.
     */
    private static final long serialVersionUID = 1L;

    private final Message message;

    public MessageClient(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
