/*
 * Wink category; MessageConfirmer implements it, answering each message with status rv.
 */
package vn.com.zennorex.chatclient.listeners;

public interface IWinkMessageListener extends IGenericMessagesListener {
}
