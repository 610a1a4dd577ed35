/*
 * Marker for in-call gifts; adds nothing to handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

public interface IInCallMessageGiftListener extends IGenericMessagesListener {
}
