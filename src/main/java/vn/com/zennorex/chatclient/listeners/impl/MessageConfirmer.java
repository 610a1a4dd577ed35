package vn.com.zennorex.chatclient.listeners.impl;

import vn.com.zennorex.chatclient.Client;
import vn.com.zennorex.chatclient.listeners.IChatListener;
import vn.com.zennorex.chatclient.listeners.IFileListener;
import vn.com.zennorex.chatclient.listeners.IGiftMessageListener;
import vn.com.zennorex.chatclient.listeners.ILocationListener;
import vn.com.zennorex.chatclient.listeners.IStickerListener;
import vn.com.zennorex.chatclient.listeners.IWinkMessageListener;
import vn.com.zennorex.chatserver.messageio.MessageIO;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageTypeValue;

/**
 * Confirms every chat message the client receives: an MDS status "rv" for its id goes back to
 * the server, which passes it on to the message's sender.
 */
public class MessageConfirmer implements IChatListener, IFileListener, IStickerListener,
        IGiftMessageListener, ILocationListener, IWinkMessageListener {
    private final Client client;

    /**
     * client must not be null; handle reads its username and socket on every message.
     */
    public MessageConfirmer(Client client) {
        this.client = client;
    }

    @Override
    public void handle(Message message) {
        // The reply goes from this user back to message.from. If the socket is down, sendMessage
        // returns 1 and this confirmation is dropped with no retry.
        MessageIO.sendMessage(client, new Message(client.username, message.from, MessageType.MDS,
                MessageTypeValue.MsgStatus_getValue(message.id, "rv")));
    }
}
