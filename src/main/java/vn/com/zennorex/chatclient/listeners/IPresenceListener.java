/*
 * Marker for presence messages; adds nothing to handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

public interface IPresenceListener extends IGenericMessagesListener {
}
