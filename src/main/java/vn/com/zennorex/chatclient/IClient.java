/*
 * Declares what a chat client offers: logging in, sending and reading Message objects, asking for
 * presence, sending typing, sticker, location and wink signals, and registering listeners by
 * message category. Each add...Listener method takes a sub-interface of IGenericMessagesListener.
 * All of these share its single handle(Message) method, so one object can implement several
 * categories at once, as MessageConfirmer does for chat, file, sticker, gift, location and wink
 * messages.
 */
package vn.com.zennorex.chatclient;

import java.util.Date;
import java.util.LinkedList;

import vn.com.zennorex.chatclient.listeners.IAuthenListener;
import vn.com.zennorex.chatclient.listeners.ICMDListener;
import vn.com.zennorex.chatclient.listeners.ICallListener;
import vn.com.zennorex.chatclient.listeners.IChatListener;
import vn.com.zennorex.chatclient.listeners.IConnectedListener;
import vn.com.zennorex.chatclient.listeners.IFileListener;
import vn.com.zennorex.chatclient.listeners.IGenericMessagesListener;
import vn.com.zennorex.chatclient.listeners.IGiftMessageListener;
import vn.com.zennorex.chatclient.listeners.ILocationListener;
import vn.com.zennorex.chatclient.listeners.IMessageStatusListener;
import vn.com.zennorex.chatclient.listeners.IPresenceListener;
import vn.com.zennorex.chatclient.listeners.IRankUpListener;
import vn.com.zennorex.chatclient.listeners.IStickerListener;
import vn.com.zennorex.chatclient.listeners.IWinkMessageListener;
import vn.com.zennorex.chatserver.pojos.message.Message;

public interface IClient {

    void sendAuthenMessage(String username, String password);

    boolean sendMessage(Message smsg);

    /**
     * msgID is a Message.id. The Message constructor builds it as sender&receiver&formatted
     * sending time, so the id also names both parties.
     */
    void markMessageAsRead(String msgID);

    LinkedList<Message> getOfflineMessage();

    LinkedList<Message> getLogMsgOutbox(Date from, String toUser);

    LinkedList<Message> getLogMsgInbox(Date from, String fromUser);

    /**
     * Takes the base listener type, so a listener of any category fits here.
     */
    void addGenericMessageListener(IGenericMessagesListener msglisten);

    void addAuthenListener(IAuthenListener msglisten);

    void addChatListener(IChatListener msglisten);

    void addPresenceListener(IPresenceListener msglisten);

    void addMessgeStatusListener(IMessageStatusListener messageStatusListener);

    void addConnectedListener(IConnectedListener connectedListener);

    void addRankUpListener(IRankUpListener rankUpListener);

    void addWinkMessageListener(IWinkMessageListener winkMsgListener);

    void addFileListener(IFileListener filelistener);

    void addStickerListener(IStickerListener stickerListener);

    void addGiftListener(IGiftMessageListener giftListener);

    void addLocationListener(ILocationListener locationListener);

    void addCMDListener(ICMDListener cmdListener);

    void addCallListener(ICallListener listener);

    void requestFriendStatus(String friendUsername);

    void requestFriendListStatus();

    void requestAccquaintanceListStatus();

    void setStatus(String status);

    void sendWritingSignal(String friendUsername);

    void sendStopWritingSignal(String friendUsername);

    void sendSticker(String friendID, String stickerID);

    void sendLocation(String friendID, String location);

    void sendErasingSignal(String friendUsername);

    void wink(String friendUsername);

    void wink(long topPercent);

    void dispose();
}
