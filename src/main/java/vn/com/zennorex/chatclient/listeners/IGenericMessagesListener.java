/*
 * Holds the one callback every listener category shares: handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

import vn.com.zennorex.chatserver.pojos.message.Message;

public interface IGenericMessagesListener {

    void handle(Message message);
}
