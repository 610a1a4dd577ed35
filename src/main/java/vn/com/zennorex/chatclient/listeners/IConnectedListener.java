/*
 * Marker for the connected category; adds nothing to handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

public interface IConnectedListener extends IGenericMessagesListener {
}
