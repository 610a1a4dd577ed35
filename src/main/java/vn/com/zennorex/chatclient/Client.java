package vn.com.zennorex.chatclient;

import android.util.Log;

import com.app.voipengine.VoIPEngine;
import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import vn.com.zennorex.Config;
import vn.com.zennorex.chatclient.listeners.IAuthenListener;
import vn.com.zennorex.chatclient.listeners.ICMDListener;
import vn.com.zennorex.chatclient.listeners.ICallListener;
import vn.com.zennorex.chatclient.listeners.IChatListener;
import vn.com.zennorex.chatclient.listeners.IConnectedListener;
import vn.com.zennorex.chatclient.listeners.IFileListener;
import vn.com.zennorex.chatclient.listeners.IGenericMessagesListener;
import vn.com.zennorex.chatclient.listeners.IGiftMessageListener;
import vn.com.zennorex.chatclient.listeners.IInCallMessageEmojiTextListener;
import vn.com.zennorex.chatclient.listeners.IInCallMessageGiftListener;
import vn.com.zennorex.chatclient.listeners.IInCallMessageStickerListener;
import vn.com.zennorex.chatclient.listeners.IInCallMessageTypingListener;
import vn.com.zennorex.chatclient.listeners.ILocationListener;
import vn.com.zennorex.chatclient.listeners.IMessageStatusListener;
import vn.com.zennorex.chatclient.listeners.INotificationListener;
import vn.com.zennorex.chatclient.listeners.IPaypalSuccessListener;
import vn.com.zennorex.chatclient.listeners.IPresenceListener;
import vn.com.zennorex.chatclient.listeners.IRankUpListener;
import vn.com.zennorex.chatclient.listeners.IStickerListener;
import vn.com.zennorex.chatclient.listeners.IWinkMessageListener;
import vn.com.zennorex.chatclient.listeners.impl.MessageConfirmer;
import vn.com.zennorex.chatserver.messageio.MessageIO;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.SocketIOMessage;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageTypeValue;
import vn.com.zennorex.util.AndGDateFormat;

public class Client implements IClient {
    /**
     * Socket event names, used here both to register the incoming handlers and as the channels
     * that the two event listeners below read.
     */
    public static final String CALL_MESSAGE_EVENT = "call_message";
    public static final String CHAT_MESSAGE_EVENT = "chat_message";
    public String username;
    public String password;
    public String status;
    /**
     * A single list holds every listener kind; routing is decided at dispatch time by instanceof
     * checks, so registration order is the order in which listeners are called.
     */
    LinkedList<IGenericMessagesListener> Listeners = new LinkedList<>();
    int port;
    /**
     * Set to true only inside the AUTH branch of handelNewMessage and reset by dispose. It is
     * passed to MessageIO.sendCallMessage on every call-signal send.
     */
    private boolean authenSuccess;
    private boolean dispose = false;
    // call signals that could not be sent yet; resent after authentication
    private Queue<String> messageQueue = new ConcurrentLinkedQueue<>();
    String server;
    public Socket soc;
    /**
     * args[0] is a JSON string whose content field holds the encoded Message; decoding happens
     * before dispatch, so handelNewMessage always receives a Message object.
     */
    private Emitter.Listener chatEventListener = args -> {
        String message = args[0].toString();
        handelNewMessage(MessageIO.readMessage(new Gson().fromJson(message, SocketIOMessage.class).getContent()));
    };
    /**
     * The raw signal string is forwarded without parsing; when no VoIPEngine instance exists, the
     * signal is dropped.
     */
    private Emitter.Listener callEventListener = args -> {
        String message = args[0].toString();
        if (VoIPEngine.getInstance() != null)
            VoIPEngine.getInstance().onReceiveSignal(message);
    };
    private Emitter.Listener connect = args -> {
        // only the first connected listener is notified
        for (int i = 0; i < Listeners.size(); i++) {
            if (Listeners.get(i) instanceof IConnectedListener) {
                // Connected listeners receive null because a connect event carries no Message.
                Listeners.get(i).handle(null);
                Log.d("socket", "call: EVENT_CONNECTED");
                break;
            }
        }
    };
    MessageConfirmer confirmer;

    /**
     * If IO.socket throws, the exception is only printed and soc stays null, but construction
     * still completes and the confirmer is still registered.
     */
    public Client(String serveraddress, int port) {
        server = serveraddress;
        this.port = port;
        try {

            soc = IO.socket("http://" + server + ":" + this.port);
            soc.on(Socket.EVENT_CONNECT, connect);
            soc.on(CHAT_MESSAGE_EVENT, chatEventListener);
            soc.on(CALL_MESSAGE_EVENT, callEventListener);
            soc.on(Socket.EVENT_DISCONNECT, args -> Log.d("socket ", "EVENT_DISCONNECT"));

            soc.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added in the constructor, so the confirmer is always the first entry in Listeners and is
        // offered each incoming message before any listener registered later.
        confirmer = new MessageConfirmer(this);
        Listeners.add(confirmer);
    }

    @Override
    public void sendAuthenMessage(String username, String password) {
        this.username = username;
        this.password = password;
        Message msg = new Message(this.username, "server", MessageType.AUTH,
                this.password);
        MessageIO.sendMessage(this, msg);
    }

    @Override
    public boolean sendMessage(Message smsg) {
        return MessageIO.sendMessage(this, smsg) == 0;
    }

    /**
     * On a non-zero code the signal is appended to messageQueue; when resendQueueMessages retries
     * it through this same method, a second failure queues it again.
     */
    public boolean sendCallMessage(String smsg) {
        int code = MessageIO.sendCallMessage(authenSuccess, this, smsg);
        if (code != 0) {
            messageQueue.add(smsg);
        }
        return code == 0;
    }

    @Override
    public void markMessageAsRead(String msgID) {
        String content = MessageTypeValue.MsgStatus_getValue(msgID,
                "rd");

        MessageIO.sendMessage(this, new Message(this.username, "",
                MessageType.MDS, content));
    }

    @Override
    public LinkedList<Message> getOfflineMessage() {
        return null;
    }

    @Override
    public LinkedList<Message> getLogMsgOutbox(Date from, String toUser) {
        return null;
    }

    @Override
    public LinkedList<Message> getLogMsgInbox(Date from, String fromUser) {
        return null;
    }

    @Override
    public void addGenericMessageListener(IGenericMessagesListener msglisten) {
        Listeners.add(msglisten);

    }

    @Override
    public void addAuthenListener(IAuthenListener msglisten) {
        Listeners.add(msglisten);

    }

    @Override
    public void addChatListener(IChatListener msglisten) {
        Listeners.add(msglisten);

    }

    @Override
    public void addPresenceListener(IPresenceListener msglisten) {
        Listeners.add(msglisten);

    }

    @Override
    public void addMessgeStatusListener(IMessageStatusListener messageStatusListener) {
        Listeners.add(messageStatusListener);
    }

    @Override
    public void addConnectedListener(IConnectedListener connectedListener) {
        Listeners.add(connectedListener);
    }

    @Override
    public void addRankUpListener(IRankUpListener rankUpListener) {
        Listeners.add(rankUpListener);
    }

    @Override
    public void addWinkMessageListener(IWinkMessageListener winkMsgListener) {
        Listeners.add(winkMsgListener);
    }

    @Override
    public void addFileListener(IFileListener filelistener) {
        Listeners.add(filelistener);
    }

    @Override
    public void addStickerListener(IStickerListener stickerListener) {
        Listeners.add(stickerListener);
    }

    @Override
    public void addGiftListener(IGiftMessageListener giftListener) {
        Listeners.add(giftListener);
    }

    @Override
    public void addLocationListener(ILocationListener locationListener) {
        Listeners.add(locationListener);
    }

    public void addInCallEmojiTextListener(IInCallMessageEmojiTextListener listener){
        Listeners.add(listener);
    }

    public void addInCallStickerListener(IInCallMessageStickerListener listener){
        Listeners.add(listener);
    }

    public void addInCallGiftListener(IInCallMessageGiftListener listener){
        Listeners.add(listener);
    }

    public void addInCallTypingListener(IInCallMessageTypingListener listener){
        Listeners.add(listener);
    }

    public void addNotificationListener(INotificationListener notificationListener) {
        Listeners.add(notificationListener);
    }

    public void addPaypalSuccessListener(IPaypalSuccessListener listener) {
        Listeners.add(listener);
    }

    @Override
    public void addCMDListener(ICMDListener cmdListener) {
        Listeners.add(cmdListener);
    }

    @Override
    public void addCallListener(ICallListener listener) {
        Listeners.add(listener);
    }

    public void sendLastReadTime(String friendID, Date dateTime) {
        // The date is formatted by AndGDateFormat before sending as RT content; printStruct runs
        // after the send regardless of its result.
        Message msg = new Message(username, friendID, MessageType.RT, AndGDateFormat.format(dateTime));
        MessageIO.sendMessage(this, msg);
        msg.printStruct();
    }

    @Override
    public void requestFriendStatus(String friendUsername) {
        // Friend-status requests are CMD messages addressed to Config.ServerName, and the content
        // is built by MessageTypeValue from the friend's username.
        String content = MessageTypeValue.CMD_getValue_FriendStatus(friendUsername);
        Message msg = new Message(username, Config.ServerName, MessageType.CMD, content);
        MessageIO.sendMessage(this, msg);
    }

    @Override
    public void requestFriendListStatus() {
        // The fixed command code "fls" with no arguments goes to the server; "al" below follows
        // the same pattern.
        Message msg = new Message(username, Config.ServerName, MessageType.CMD, "fls");
        MessageIO.sendMessage(this, msg);
    }

    @Override
    public void requestAccquaintanceListStatus() {
        Message msg = new Message(username, Config.ServerName, MessageType.CMD, "al");
        MessageIO.sendMessage(this, msg);
    }

    @Override
    public void setStatus(String status) {
        // The local status is updated before sending, so it changes even if the PRC message fails
        // to send.
        this.status = status;
        Message message = new Message(username, Config.ServerName, MessageType.PRC, status);
        MessageIO.sendMessage(this, message);
    }

    @Override
    public void sendWritingSignal(String friendUsername) {
        // Writing, stop-writing ("sw") and erasing ("es") signals are CMD messages sent straight
        // to the friend, not to the server.
        Message message = new Message(username, friendUsername, MessageType.CMD, "wt");
        MessageIO.sendMessage(this, message);
    }

    @Override
    public void sendStopWritingSignal(String friendUsername) {
        Message message = new Message(username, friendUsername, MessageType.CMD, "sw");
        MessageIO.sendMessage(this, message);
    }

    @Override
    public void sendSticker(String friendID, String stickerID) {
        Message message = new Message(username, friendID, MessageType.STK, stickerID);
        MessageIO.sendMessage(this, message);
    }

    @Override
    public void sendLocation(String friendID, String location) {
        Message message = new Message(username, friendID, MessageType.LCT, location);
        MessageIO.sendMessage(this, message);
    }

    @Override
    public void sendErasingSignal(String friendUsername) {
        Message message = new Message(username, friendUsername, MessageType.CMD, "es");
        MessageIO.sendMessage(this, message);
    }

    @Override
    public void wink(String friendUsername) {
        // A wink to a friend always carries the content "1".
        Message message = new Message(username, friendUsername, MessageType.WINK, "1");
        MessageIO.sendMessage(this, message);
    }

    @Override
    public void wink(long topPercent) {
        // This overload sends to the server instead, with the percentage as a decimal string; for
        // example, 25 becomes "25".
        Message message = new Message(username, Config.ServerName, MessageType.WINK, String.valueOf(topPercent));
        MessageIO.sendMessage(this, message);
    }

    @Override
    public void dispose() {
        try {
            // Clearing authenSuccess first means any later sendCallMessage passes false to
            // MessageIO. Exceptions from close, including a null soc, are caught and printed.
            authenSuccess = false;
            dispose = true;
            soc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resendQueueMessages() {
        // The size is taken before the loop because each failed resend re-appends to the tail. For
        // example, with 3 queued signals where one fails again, the loop polls exactly 3 and the
        // queue ends with 1 item instead of retrying forever.
        int count = messageQueue.size();
        for (int i = 0; i < count; i++) {
            String callSignal = messageQueue.poll();
            if (callSignal != null) {
                sendCallMessage(callSignal);
            }
        }
    }

    private void handelNewMessage(Message message) {
        // Each listener is tested against every branch below as independent ifs, so a listener
        // implementing several interfaces is called once per matching branch. Access by index
        // relies on the list not shrinking during the loop.
        for (int i = 0; i < Listeners.size(); i++) {
            IGenericMessagesListener genericMessageListener = Listeners.get(i);
            // A null entry ends the whole loop, so listeners after it receive nothing for this
            // message.
            if (genericMessageListener == null)
                break;

            // Chat listeners receive both PP and TEMPLATE messages.
            if (genericMessageListener instanceof IChatListener
                    && message.msgType == MessageType.PP) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IChatListener
                    && message.msgType == MessageType.TEMPLATE) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IMessageStatusListener
                    && message.msgType == MessageType.MDS) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IPresenceListener
                    && message.msgType == MessageType.PRC) {
                genericMessageListener.handle(message);
            }
            if (genericMessageListener instanceof IAuthenListener
                    && message.msgType == MessageType.AUTH) {
                // The flag is set before resendQueueMessages so the retried call signals go out
                // with authenSuccess true. Any AUTH message sets it, whatever its content. With no
                // IAuthenListener registered it is never set and the queue is never flushed. With
                // two such listeners, reconnect and resend each run twice.
                authenSuccess = true;
                try {
                    // The exception is swallowed on purpose, which also covers a null VoIPEngine
                    // instance, so a missing engine never blocks the queue resend and listener
                    // call that follow.
                    VoIPEngine.getInstance().sendReconnectMessage();
                } catch (Exception ex) {
                    // the VoIP engine may not be available; ignored
                }
                resendQueueMessages();
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IWinkMessageListener
                    && message.msgType == MessageType.WINK) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IFileListener
                    && message.msgType == MessageType.FILE) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof ILocationListener
                    && message.msgType == MessageType.LCT) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IGiftMessageListener
                    && message.msgType == MessageType.GIFT) {
                genericMessageListener.handle(message);
            }


            // Sticker messages go only to IStickerListener; in-call stickers use the separate
            // CALL_CHAT_STICKER type below.
            if ((genericMessageListener instanceof IStickerListener && message.msgType ==
                    MessageType.STK)) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof ICMDListener
                    && message.msgType == MessageType.CMD) {
                // Every CMD message reaches CMD listeners, including friend status replies and
                // writing signals; telling them apart is left to the listener.
                genericMessageListener.handle(message);
            }

            // The four in-call types each map to their own listener interface, so an in-call text
            // never reaches an IChatListener.
            if (genericMessageListener instanceof IInCallMessageEmojiTextListener
                    && message.msgType == MessageType.CALL_CHAT_TEXT) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IInCallMessageGiftListener
                    && message.msgType == MessageType.CALL_CHAT_GIFT) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IInCallMessageTypingListener
                    && message.msgType == MessageType.CALL_CHAT_TYPING) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IInCallMessageStickerListener
                    && message.msgType == MessageType.CALL_CHAT_STICKER) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IPaypalSuccessListener
                    && message.msgType == MessageType.PP_PAYMENT_SUCCESS) {
                genericMessageListener.handle(message);
            }


            // Call listeners receive the start and end video and voice types, CALLREQ, and
            // POPUP_LIMIT_TIME_POINT in the next branch.
            if (genericMessageListener instanceof ICallListener && (message.msgType ==
                    MessageType.SVIDEO || message.msgType ==
                    MessageType.SVOICE || message.msgType ==
                    MessageType.EVIDEO ||
                    message.msgType == MessageType.EVOICE || message.msgType == MessageType.CALLREQ)) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof ICallListener && (message.msgType ==
                    MessageType.POPUP_LIMIT_TIME_POINT)) {
                genericMessageListener.handle(message);
            }

            if (genericMessageListener instanceof IRankUpListener && (message.msgType ==
                    MessageType.UPRANK_POPUP)) {
                // A log line is written at error level before every rank-up dispatch.
                Log.e("IRankUpListener", "handelNewMessage: ");
                genericMessageListener.handle(message);
            }
        }
    }
}
