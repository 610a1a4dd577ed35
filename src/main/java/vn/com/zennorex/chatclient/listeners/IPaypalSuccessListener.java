/*
 * Marker for the Paypal success category; adds nothing to handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

public interface IPaypalSuccessListener extends IGenericMessagesListener {
}
