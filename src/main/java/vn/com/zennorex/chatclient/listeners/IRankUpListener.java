/*
 * Marker for the rank-up category; adds nothing to handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

public interface IRankUpListener extends IGenericMessagesListener {
}
