/*
 * Marker for message status updates; adds nothing to handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

public interface IMessageStatusListener extends IGenericMessagesListener {
}
