/*
 * Marker for in-call typing; adds nothing to handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

public interface IInCallMessageTypingListener extends IGenericMessagesListener {
}
