/*
 * Marker for call messages; handle(Message) is inherited unchanged.
 */
package vn.com.zennorex.chatclient.listeners;

public interface ICallListener extends IGenericMessagesListener {
}
