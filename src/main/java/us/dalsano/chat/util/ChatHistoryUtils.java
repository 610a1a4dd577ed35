/*
 * Returns a new list of the messages that come before a given message, found by matching message
 * ids in a copy of the input; null inputs give an empty list.
 */
package us.dalsano.chat.util;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.chat.ChatMessage;

public class ChatHistoryUtils {

    public static List<ChatMessage> getHistoryBeforeCurrentMessage(List<ChatMessage> listMessages, ChatMessage currentMessage) {
        if (listMessages == null || currentMessage == null) {
            return new ArrayList<>();
        }
        List<ChatMessage> listMessageTemp = new ArrayList<>(listMessages);
        int posCurrentMessage = -1;
        for (int i = 0; i < listMessageTemp.size(); i++) {
            ChatMessage chatMessage = listMessageTemp.get(i);
            if (chatMessage.getMessageId() != null && chatMessage.getMessageId().equals(currentMessage.getMessageId())) {
                posCurrentMessage = i;
                break;
            }
        }
        // A match at index 0 or no match at all (-1) gives an empty list; a match at index 3
        // returns elements 0 to 2.
        if (posCurrentMessage > 0) {
            return new ArrayList<>(listMessageTemp.subList(0, posCurrentMessage));
        } else {
            return new ArrayList<>();
        }
    }
}
