/*
 * Marker for the CMD category; handle(Message) is inherited unchanged.
 */
package vn.com.zennorex.chatclient.listeners;

public interface ICMDListener extends IGenericMessagesListener {
}
