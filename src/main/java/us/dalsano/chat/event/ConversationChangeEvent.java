package us.dalsano.chat.event;

import java.util.List;

import us.dalsano.chat.entity.ConversationItem;

/** Posted when conversations change, carrying the conversations with their unread counts. */
public class ConversationChangeEvent {

    private final List<ConversationItem> conversationList;

    public ConversationChangeEvent(List<ConversationItem> conversationList) {
        // The list is kept as given, not copied; every subscriber sees the same list.
        this.conversationList = conversationList;
    }

    public List<ConversationItem> getConversationList() {
        return conversationList;
    }
}
