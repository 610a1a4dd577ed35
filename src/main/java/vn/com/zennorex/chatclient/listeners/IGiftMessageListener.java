/*
 * Gift category; MessageConfirmer implements it, answering each message with status rv.
 */
package vn.com.zennorex.chatclient.listeners;

public interface IGiftMessageListener extends IGenericMessagesListener {
}
