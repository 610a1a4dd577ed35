/*
 * Marker for in-call emoji text; adds nothing to handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

public interface IInCallMessageEmojiTextListener extends IGenericMessagesListener {
}
