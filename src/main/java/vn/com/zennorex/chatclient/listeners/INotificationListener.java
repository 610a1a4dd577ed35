/*
 * Marker for notification messages; adds nothing to handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

public interface INotificationListener extends IGenericMessagesListener {
}
