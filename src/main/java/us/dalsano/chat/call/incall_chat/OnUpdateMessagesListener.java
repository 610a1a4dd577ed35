/*
 * One callback, onListMessageUpdated, taking nothing and returning nothing.
 */
package us.dalsano.chat.call.incall_chat;

public interface OnUpdateMessagesListener {
    void onListMessageUpdated();
}
