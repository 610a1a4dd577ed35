package us.dalsano.chat.chat;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import us.dalsano.chat.BuildConfig;
import us.dalsano.chat.connection.server_image.MyServerImage;
import us.dalsano.chat.status.StatusController;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;
import vn.com.zennorex.chatclient.Client;
import vn.com.zennorex.chatclient.listeners.IAuthenListener;
import vn.com.zennorex.chatclient.listeners.ICMDListener;
import vn.com.zennorex.chatclient.listeners.ICallListener;
import vn.com.zennorex.chatclient.listeners.IChatListener;
import vn.com.zennorex.chatclient.listeners.IFileListener;
import vn.com.zennorex.chatclient.listeners.IGiftMessageListener;
import vn.com.zennorex.chatclient.listeners.IInCallMessageEmojiTextListener;
import vn.com.zennorex.chatclient.listeners.IInCallMessageGiftListener;
import vn.com.zennorex.chatclient.listeners.IInCallMessageStickerListener;
import vn.com.zennorex.chatclient.listeners.IInCallMessageTypingListener;
import vn.com.zennorex.chatclient.listeners.IMessageStatusListener;
import vn.com.zennorex.chatclient.listeners.IPresenceListener;
import vn.com.zennorex.chatclient.listeners.IRankUpListener;
import vn.com.zennorex.chatclient.listeners.IStickerListener;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

/**
 * The app's one connection to the chat server (BuildConfig.CHAT_SERVER_IP:CHAT_SERVER_PORT): once
 * connected it signs in with the user's id and token; it sends the app's messages and hands each
 * message it receives to the screens as a local broadcast of its kind, with the message
 * (MessageClient) under EXTRA_DATA. A received file is downloaded before its broadcast.
 */
public class ChatManager {
    public static final String ACTION_AUTHENTICATION = "us.dalsano.chat.chat.authentication";
    public static final String ACTION_MESSAGE = "us.dalsano.chat.chat.message";
    public static final String ACTION_GIFT = "us.dalsano.chat.chat.gift";
    public static final String ACTION_STICKER = "us.dalsano.chat.chat.sticker";
    public static final String ACTION_FILE = "us.dalsano.chat.chat.file";
    public static final String ACTION_CALL = "us.dalsano.chat.chat.call";
    public static final String ACTION_CMD = "us.dalsano.chat.chat.cmd";
    public static final String ACTION_STATUS = "us.dalsano.chat.chat.status";
    public static final String ACTION_PRESENCE = "us.dalsano.chat.chat.presence";
    public static final String ACTION_RANK_UP = "us.dalsano.chat.chat.rank_up";
    public static final String EXTRA_DATA = "us.dalsano.chat.chat.data";

    /**
     * The broadcast action for each received message type.
     */
    private static final Map<MessageType, String> ACTIONS = new EnumMap<>(MessageType.class);
    /** The messages kept as a conversation's last chat. */
    private static final Set<MessageType> CHATS = EnumSet.of(MessageType.PP, MessageType.TEMPLATE,
            MessageType.FILE, MessageType.STK, MessageType.GIFT);

    static {
        ACTIONS.put(MessageType.AUTH, ACTION_AUTHENTICATION);
        ACTIONS.put(MessageType.PP, ACTION_MESSAGE);
        ACTIONS.put(MessageType.TEMPLATE, ACTION_MESSAGE);
        ACTIONS.put(MessageType.GIFT, ACTION_GIFT);
        ACTIONS.put(MessageType.STK, ACTION_STICKER);
        ACTIONS.put(MessageType.FILE, ACTION_FILE);
        // All call signals share one action, so a receiver of ACTION_CALL gets every one of them
        // and must tell them apart by type.
        for (MessageType call : EnumSet.of(MessageType.CALLREQ, MessageType.SVIDEO, MessageType.SVOICE,
                MessageType.EVIDEO, MessageType.EVOICE, MessageType.POPUP_LIMIT_TIME_POINT)) {
            ACTIONS.put(call, ACTION_CALL);
        }
        ACTIONS.put(MessageType.CMD, ACTION_CMD);
        ACTIONS.put(MessageType.MDS, ACTION_STATUS);
        ACTIONS.put(MessageType.PRC, ACTION_PRESENCE);
        ACTIONS.put(MessageType.UPRANK_POPUP, ACTION_RANK_UP);
        // the in-call chat's own broadcasts (InCallMessageListFragment)
        ACTIONS.put(MessageType.CALL_CHAT_TEXT, "us.dalsano.chat.call.message");
        ACTIONS.put(MessageType.CALL_CHAT_STICKER, "us.dalsano.chat.call.sticker");
        ACTIONS.put(MessageType.CALL_CHAT_TYPING, "us.dalsano.chat.call.typing");
        // The gift action has its own prefix, so a receiver must register this exact string.
        ACTIONS.put(MessageType.CALL_CHAT_GIFT, "global.live.chat.call.gift");
    }

    /**
     * Cleared by disconnect, so the next getInstance builds a fresh manager.
     */
    private static ChatManager sInstance;

    private final Context mContext;
    private Client mClient;
    private IShowDialog mShowDialog;

    private ChatManager(Context context) {
        mContext = context;
    }

    public static synchronized ChatManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the singleton never holds an activity.
            sInstance = new ChatManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Connects as the signed-in user, unless connected already or nobody is signed in. */
    public synchronized void connect() {
        UserPreferences pref = UserPreferences.getInstance();
        String userId = pref.getUserId();
        String token = pref.getToken();
        // Returns before any client is built, so a manager has at most one connection.
        if (mClient != null || userId == null) {
            return;
        }
        Client client = new Client(BuildConfig.CHAT_SERVER_IP, BuildConfig.CHAT_SERVER_PORT);
        // Signs in with the id and token read when connect was called, not when the connection
        // opens.
        client.addConnectedListener(message -> client.sendAuthenMessage(userId, token));
        client.addGenericMessageListener(new Receiver());
        // Set last, under the lock, so a second connect stops at the check above.
        mClient = client;
    }

    /** Closes the connection; the next getInstance makes a new manager. */
    public void disconnect() {
        // Takes the class lock that the static synchronized getInstance holds, so getInstance
        // cannot hand out the old manager while it is cleared.
        synchronized (ChatManager.class) {
            if (mClient != null) {
                mClient.dispose();
            }
            sInstance = null;
        }
    }

    /** False when it could not go out. */
    public boolean sendMessage(Message message) {
        // With no client, nothing is sent and false is returned.
        if (mClient == null || !mClient.sendMessage(message)) {
            return false;
        }
        // Only a chat that went out is saved as last chat, under its receiver; a received one is
        // saved under its sender in handle.
        if (CHATS.contains(message.msgType)) {
            StatusController.getInstance(mContext).saveLastChat(message.to, message);
        }
        return true;
    }

    public void markAsRead(String messageId) {
        if (mClient != null) {
            mClient.markMessageAsRead(messageId);
        }
    }

    /** The answer comes as a presence broadcast. */
    public void requestFriendStatus(String friendId) {
        if (mClient != null) {
            mClient.requestFriendStatus(friendId);
        }
    }

    /** The call screen that is told when the user has too few points for a message. */
    public void setShowDialog(IShowDialog showDialog) {
        mShowDialog = showDialog;
    }

    /** A chat message costs Preferences' chat points; typing signals are free. */
    public void sendInCallChatMessage(Message message) {
        // The user's points come from UserPreferences, the price from Preferences.
        int points = UserPreferences.getInstance().getNumberPoint();
        // Every type but typing, a gift included, is checked against the chat price only.
        if (message.msgType != MessageType.CALL_CHAT_TYPING && points < Preferences.getInstance().getChatPoint()) {
            // With no call screen set, a refused message is dropped with no dialog.
            if (mShowDialog != null) {
                mShowDialog.showNotEnoughPoint(points);
            }
            return;
        }
        sendMessage(message);
    }

    /** A VoIPEngine signal; kept by the client until it can go out. */
    public void sendCallMessage(String signal) {
        if (mClient != null) {
            mClient.sendCallMessage(signal);
        }
    }

    /** A call's start or end message to the other user; returns its id. */
    public String sendCallMessage(String from, String to, boolean isVideo, boolean isStart, String value) {
        // start or end, crossed with video or voice, gives the four call message types.
        MessageType type = isStart ? (isVideo ? MessageType.SVIDEO : MessageType.SVOICE)
                : (isVideo ? MessageType.EVIDEO : MessageType.EVOICE);
        Message message = new Message(from, to, type, value);
        sendMessage(message);
        // The id is returned whether or not the message went out.
        return message.id;
    }

    /** How long the call has lasted, to the other user ("call|startMessageId|seconds"). */
    public void sendCallingMessage(String from, String to, String value) {
        sendMessage(new Message(from, to, MessageType.CMD, value));
    }

    public void sendBroadcastMessage(String action, MessageClient message) {
        // A local broadcast reaches only receivers inside this app.
        LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(new Intent(action).putExtra(EXTRA_DATA, message));
    }

    /** Forgets the call screen when the call is over. */
    public void clearChat() {
        mShowDialog = null;
    }

    /** Downloads a received file from the image server, where the API server keeps it. */
    private void download(Message message) {
        FileMessage file = new FileMessage(message.value);
        // The file id comes from the message's value, as FileMessage reads it.
        File target = ChatUtils.getChatFile(mContext, file.getFileId());
        String url = new MyServerImage("load_img", UserPreferences.getInstance().getToken(), file.getFileId(), -1).getURL();
        // Both streams are closed by try-with-resources, even when the copy fails.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The path is saved only after the whole file is written. A failed copy saves no path,
            // but may leave a partly written file at target.
            ChatUtils.saveFilePath(mContext, message.from, file.getFileId(), target.getPath());
        } catch (IOException e) {
            // A failure is only logged; handle still sends the file's broadcast afterwards.
            LogUtils.e("ChatManager", "download " + file.getFileId() + ": " + e.getMessage());
        }
    }

    /**
     * Every listener interface is served by the one handle below.
     */
    private class Receiver implements IAuthenListener, IChatListener, IGiftMessageListener, IStickerListener,
            IFileListener, ICallListener, ICMDListener, IMessageStatusListener, IPresenceListener,
            IInCallMessageEmojiTextListener, IInCallMessageStickerListener, IInCallMessageGiftListener,
            IInCallMessageTypingListener, IRankUpListener {

        @Override
        public void handle(Message message) {
            // The last chat is saved before any broadcast goes out.
            if (CHATS.contains(message.msgType)) {
                StatusController.getInstance(mContext).saveLastChat(message.from, message);
            }
            if (message.msgType == MessageType.FILE) {
                // Each file gets its own thread, so the download does not block the thread that
                // calls handle. Its broadcast follows the download, whether the download worked or
                // not.
                new Thread(() -> {
                    download(message);
                    sendBroadcastMessage(ACTION_FILE, new MessageClient(message));
                }).start();
            } else {
                sendBroadcastMessage(ACTIONS.get(message.msgType), new MessageClient(message));
            }
        }
    }

    /** The call screen, told when a message cannot be paid. */
    public interface IShowDialog {
        /**
         * point is the user's current number of points.
         */
        void showNotEnoughPoint(int point);
    }
}
