/*
 * Marker for the Authen category; handle(Message) is inherited unchanged.
 */
package vn.com.zennorex.chatclient.listeners;

public interface IAuthenListener extends IGenericMessagesListener {
}
