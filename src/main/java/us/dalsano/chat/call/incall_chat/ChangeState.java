package us.dalsano.chat.call.incall_chat;

import java.util.ArrayList;

import us.dalsano.chat.chat.ChatMessage;

/** One queued change of the in-call message list, applied by InCallChatAdapter's background pass. */
public class ChangeState {
    /**
     * This field has no setter; classes of this package set it directly.
     */
    boolean isResetList;
    boolean isClearTyping;
    /**
     * Starts empty; it is null only if setMessageData is given null.
     */
    ArrayList<ChatMessage> messageData = new ArrayList<>();

    /**
     * The setters return this so they can be chained.
     */
    public ChangeState setClearTyping(boolean clearTyping) {
        isClearTyping = clearTyping;
        return this;
    }

    public ChangeState setMessageData(ArrayList<ChatMessage> messageData) {
        this.messageData = messageData;
        return this;
    }
}
