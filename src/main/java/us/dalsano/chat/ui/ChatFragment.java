/*
 * Single-conversation chat screen with the user whose id arrives in the arguments. Each onResume
 * registers a local broadcast receiver for the chat manager's actions, reloads up to 100 history
 * messages through a loader and asks for the friend's presence; onPause undoes the registration.
 * Live messages, history and the user's own sends all pass through addMessage into one sorted list
 * that the inner adapter draws. Voice messages go record, then upload, then send: the recorder's
 * stop message starts an upload loader, and the upload response carries the file id for the chat
 * message. MessageHolder taps play audio files through one shared MediaPlayer.
 */
package us.dalsano.chat.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.chat.ChatUtils;
import us.dalsano.chat.chat.FileMessage;
import us.dalsano.chat.chat.MessageClient;
import us.dalsano.chat.chat.RecMicToWav;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.ChatHistoryRequest;
import us.dalsano.chat.connection.request.ImageCircleRequest;
import us.dalsano.chat.connection.request.UploadFileRequest;
import us.dalsano.chat.connection.response.HistoryResponse;
import us.dalsano.chat.connection.response.UploadFileResponse;
import us.dalsano.chat.event.BackEventWhenSwipeBack;
import us.dalsano.chat.ui.customeview.AudioRecordViewCustom;
import us.dalsano.chat.ui.customeview.EmojiTextView;
import us.dalsano.chat.util.EmojiUtils;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.StorageUtil;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;
import vn.com.zennorex.util.AndGDateFormat;

/**
 * A conversation with one user: its history from the API server, the messages that arrive while
 * it is open (read at once), text and voice messages sent through the app's ChatManager, "Read" under
 * the user's messages the other has read, and whether the other is online.
 */
public class ChatFragment extends BaseFragment implements ResponseReceiver, View.OnClickListener {
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_AVATAR_ID = "avatar_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_SHOW_KEYBOARD = "show_keyboard";
    /**
     * Loader ids; parseResponse and receiveResponse use them to tell history from upload replies.
     */
    private static final int LOADER_HISTORY = 1;
    private static final int LOADER_UPLOAD = 2;
    /**
     * At most this many history messages are asked for on each resume.
     */
    private static final int HISTORY_TAKE = 100;
    /**
     * Recording rate in Hz passed to RecMicToWav.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * File type sent with both the upload request and the FileMessage for a voice recording.
     */
    private static final String FILE_TYPE_VOICE = "a";

    /**
     * Kept sorted by ChatMessage's natural order after each add; the adapter reads it directly.
     */
    private final List<ChatMessage> mMessages = new ArrayList<>();
    private final MessageAdapter mAdapter = new MessageAdapter();
    private String mFriendId;
    private RecyclerView mListMessages;
    private EditText mEdtMessage;
    private TextView mTxtStatus;
    private TextView mBtnRecord;
    private View mLayoutRecording;
    private AudioRecordViewCustom mVisualizer;
    private TextView mTxtRecordTime;
    private RecMicToWav mRecorder;
    private File mVoiceFile;
    private boolean mIsRecording;
    private boolean mRecordFailed;
    private MediaPlayer mPlayer;

    /**
     * Every registered action carries a MessageClient under ChatManager.EXTRA_DATA; onChatMessage
     * tells them apart by message type.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChatMessage(((MessageClient) intent.getSerializableExtra(ChatManager.EXTRA_DATA)).getMessage());
        }
    };

    public static ChatFragment newInstance(String userId) {
        // Without avatar, name or gender, the header falls back to the default name and gender 0,
        // and the keyboard stays closed.
        return newInstance(userId, null, null, 0, false);
    }

    /** With showKeyboard the user came to write: the keyboard opens at once. */
    public static ChatFragment newInstance(String userId, String avatarId, String userName, int gender,
                                           boolean showKeyboard) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, userId);
        bundle.putString(KEY_AVATAR_ID, avatarId);
        bundle.putString(KEY_USER_NAME, userName);
        bundle.putInt(KEY_GENDER, gender);
        bundle.putBoolean(KEY_SHOW_KEYBOARD, showKeyboard);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; it filters incoming messages and addresses every outgoing one.
        mFriendId = requireArguments().getString(KEY_USER_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListMessages = view.findViewById(R.id.chat_messages);
        mListMessages.setLayoutManager(new LinearLayoutManager(getContext()));
        mListMessages.setAdapter(mAdapter);
        mEdtMessage = view.findViewById(R.id.chat_input);
        mTxtStatus = view.findViewById(R.id.chat_status);
        mBtnRecord = view.findViewById(R.id.chat_record);
        mLayoutRecording = view.findViewById(R.id.chat_recording);
        mVisualizer = view.findViewById(R.id.chat_record_visualizer);
        mTxtRecordTime = view.findViewById(R.id.chat_record_time);
        mBtnRecord.setOnClickListener(this);
        view.findViewById(R.id.chat_send).setOnClickListener(this);

        Bundle args = requireArguments();
        getImageFetcher().loadImageByGender(
                new ImageCircleRequest(UserPreferences.getInstance().getToken(), args.getString(KEY_AVATAR_ID)),
                view.findViewById(R.id.chat_avatar), getResources().getDimensionPixelSize(R.dimen.chat_avatar),
                args.getInt(KEY_GENDER), null);
        if (args.getBoolean(KEY_SHOW_KEYBOARD)) {
            // Opens the keyboard after a 300 ms delay rather than at once.
            Utility.showDelayKeyboard(mEdtMessage, 300);
        }
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        if (mActionBar != null) {
            String name = requireArguments().getString(KEY_USER_NAME);
            // A missing or empty name shows the default notification username.
            mActionBar.setTextLeftTitle(TextUtils.isEmpty(name) ? getString(R.string.notification_username_default) : name);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns chat notifications off while this screen is in front; onPause turns them back on.
        setShowNotification(false);
        IntentFilter filter = new IntentFilter(ChatManager.ACTION_MESSAGE);
        filter.addAction(ChatManager.ACTION_FILE);
        filter.addAction(ChatManager.ACTION_STATUS);
        filter.addAction(ChatManager.ACTION_PRESENCE);
        // Registered before the presence request below, so the reply to that request can be
        // received.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mReceiver, filter);
        // The history reply replaces the whole list in receiveResponse, so each resume reloads the
        // conversation.
        restartRequestServer(LOADER_HISTORY, new ChatHistoryRequest(UserPreferences.getInstance().getToken(),
                mFriendId, HISTORY_TAKE));
        getChatManager().requestFriendStatus(mFriendId);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver);
        setShowNotification(true);
        if (mIsRecording) {
            // Stopping posts MSG_REC_STOPPED to the recorder's handler, which still finishes the
            // recording through onRecorderMessage.
            mRecorder.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
        }
        // Posted on every destroy so that listeners know this screen has closed.
        EventBus.getDefault().post(new BackEventWhenSwipeBack());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chat_send) {
            sendText();
        } else if (view.getId() == R.id.chat_record) {
            record();
        }
    }

    private ChatManager getChatManager() {
        return ChatManager.getInstance(requireContext());
    }

    private void sendText() {
        String text = mEdtMessage.getText().toString().trim();
        // Blank input or text containing a blocked word is dropped, and the input is left as it
        // is.
        if (text.isEmpty() || Utility.isContainDirtyWord(requireActivity(), "key_chat", text)) {
            return;
        }
        String me = UserPreferences.getInstance().getUserId();
        Date now = Utility.getDateTimeInGMT();
        // Only the encrypted text goes over the wire; the local copy added below keeps the plain
        // text.
        Message message = new Message(now, me, mFriendId, MessageType.PP, ChatUtils.encryptMessageToSend(text));
        // The input is cleared and the message shown only if the manager accepts it, so a failed
        // send keeps the text for another try.
        if (getChatManager().sendMessage(message)) {
            mEdtMessage.setText(null);
            addMessage(new ChatMessage(message.id, me, true, text, Utility.getTimeStamp(now), ChatMessage.PP));
        }
    }

    /** Starts recording a voice message, or stops it; a stopped recording is uploaded and sent. */
    private void record() {
        // A second tap while recording stops it; the upload then starts from onRecorderMessage,
        // not here.
        if (mIsRecording) {
            mRecorder.stop();
            return;
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns without recording after asking for the permission, so recording only starts
            // on a later tap once the permission is granted.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        // The file is named after the current GMT time with a .wav extension.
        mVoiceFile = ChatUtils.getChatFile(requireContext(), Utility.getTimeInGMT() + ".wav");
        mRecorder = new RecMicToWav(SAMPLE_RATE);
        mRecorder.setFilePath(mVoiceFile.getPath());
        mRecorder.linkToVisualizer(mVisualizer);
        mRecorder.setTxtRecorderTime(mTxtRecordTime);
        // The handler runs on the main looper, so onRecorderMessage may touch views.
        mRecorder.setHandle(new Handler(Looper.getMainLooper(), msg -> onRecorderMessage(msg.what)));
        // Flags are set before start so that a message posted during start sees a recording in
        // progress and no earlier failure.
        mIsRecording = true;
        mRecordFailed = false;
        showRecording(true);
        mRecorder.start();
    }

    private boolean onRecorderMessage(int what) {
        // Every code numbered at or above MSG_ERROR_GET_MIN_BUFFERSIZE counts as a failure, so the
        // stop that follows skips the upload.
        if (what >= RecMicToWav.MSG_ERROR_GET_MIN_BUFFERSIZE) {
            mRecordFailed = true;
        }
        // Only a stop or the min-buffer-size error ends the recording; any other error just marks
        // it failed and waits for the stop.
        if (what == RecMicToWav.MSG_REC_STOPPED || what == RecMicToWav.MSG_ERROR_GET_MIN_BUFFERSIZE) {
            mIsRecording = false;
            showRecording(false);
            // Uploads only a good recording and only while the fragment is attached, because the
            // loader needs it.
            if (!mRecordFailed && isAdded()) {
                try {
                    restartRequestServer(LOADER_UPLOAD, new UploadFileRequest(UserPreferences.getInstance().getToken(),
                            FILE_TYPE_VOICE, mVoiceFile));
                } catch (IOException e) {
                    // If the request cannot read the file, the failure is logged and no voice
                    // message is sent.
                    LogUtils.e("ChatFragment", "read " + mVoiceFile + ": " + e.getMessage());
                }
            }
        }
        // Returns true to mark every recorder message as handled.
        return true;
    }

    private void showRecording(boolean isRecording) {
        mLayoutRecording.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        mBtnRecord.setText(isRecording ? R.string.chat_stop : R.string.chat_record);
    }

    private void sendVoice(String fileId) {
        String me = UserPreferences.getInstance().getUserId();
        // Uses the latest recording's file, so this depends on mVoiceFile not changing between
        // upload and response.
        FileMessage file = new FileMessage(mVoiceFile.getPath(), fileId, FILE_TYPE_VOICE);
        // Stores the local path under the file id and the user's own id.
        ChatUtils.saveFilePath(requireContext(), me, fileId, mVoiceFile.getPath());
        Date now = Utility.getDateTimeInGMT();
        Message message = new Message(now, me, mFriendId, MessageType.FILE, file.toContent());
        if (getChatManager().sendMessage(message)) {
            addMessage(new ChatMessage(message.id, me, true, Utility.getTimeStamp(now), ChatMessage.AUDIO, file));
        }
    }

    private void onChatMessage(Message message) {
        if (message.msgType == MessageType.MDS) {
            // A status value has the form "messageId|status"; "rd" means the other side has read
            // that message.
            String[] status = message.value.split("\\|");
            for (ChatMessage chat : mMessages) {
                if (chat.isOwn() && chat.getMessageId().equals(status[0]) && "rd".equals(status[1])) {
                    // The read time is this device's current time, cut to its first 14 characters,
                    // not a time sent by the server.
                    chat.setReadTime(AndGDateFormat.format(new Date()).substring(0, 14));
                }
            }
            // Handled before the sender check below, so these statuses are not filtered by the
            // friend id.
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Everything else is shown only when it comes from the friend of this conversation.
        if (!mFriendId.equals(message.from)) {
            return;
        }
        if (message.msgType == MessageType.PRC) {
            // The value "0" means offline; any other value means online.
            mTxtStatus.setText("0".equals(message.value) ? R.string.chat_offline : R.string.chat_online);
            return;
        }
        String time = ChatUtils.getSentTime(message);
        if (message.msgType == MessageType.FILE) {
            FileMessage file = new FileMessage(message.value);
            // The file's local path is looked up from the sender and file id.
            file.setFilePath(StorageUtil.getFilePathByUserIdAndFileId(requireContext(), message.from, file.getFileId()));
            addMessage(new ChatMessage(message.id, message.from, false, time, ChatUtils.getFileType(message.value), file));
        } else {
            // Text is decrypted, and the message type's enum name is used as the chat type.
            addMessage(new ChatMessage(message.id, message.from, false,
                    ChatUtils.decryptMessageReceived(message.value), time, message.msgType.name()));
        }
        // Every message shown while the conversation is open is marked read at once.
        getChatManager().markAsRead(message.id);
    }

    private void addMessage(ChatMessage message) {
        // The contains check relies on ChatMessage.equals, so a message arriving both live and in
        // history is listed once.
        if (!mMessages.contains(message)) {
            mMessages.add(message);
            Collections.sort(mMessages);
        }
        mAdapter.notifyDataSetChanged();
        // The list holds at least one message here, so the scroll position is never negative.
        mListMessages.scrollToPosition(mMessages.size() - 1);
    }

    private void play(ChatMessage message) {
        // Only file messages with a stored path can play; a tap on text or an unresolved file does
        // nothing.
        String path = message.isFileMessage() ? message.getFileMessage().getFilePath() : null;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (mPlayer != null) {
            // One player is shared: starting a message releases the one playing before.
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            // The prepare call is synchronous, so start follows at once; an IOException is logged
            // and nothing plays.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            LogUtils.e("ChatFragment", "play " + path + ": " + e.getMessage());
        }
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        if (loaderId == LOADER_HISTORY) {
            return new HistoryResponse(mAppContext, data, mFriendId);
        }
        // Any loader other than LOADER_HISTORY is taken as an upload reply.
        return new UploadFileResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Replies with a non-zero code are ignored, and so is a failed upload's voice message.
        if (response.getCode() != 0) {
            return;
        }
        if (response instanceof UploadFileResponse) {
            sendVoice(((UploadFileResponse) response).getFileId());
            return;
        }
        List<ChatMessage> history = ((HistoryResponse) response).getListChatMessage();
        if (history == null) {
            return;
        }
        // The whole list is replaced with history, so live messages missing from the history reply
        // disappear until they arrive again.
        mMessages.clear();
        for (ChatMessage message : history) {
            addMessage(message);
            // An incoming message with an empty read time is unread and is marked read now.
            if (!message.isOwn() && message.getReadTime().isEmpty()) {
                getChatManager().markAsRead(message.getMessageId());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            // The holder keeps the message so its click can play it.
            holder.bind(mMessages.get(position));
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }

    private class MessageHolder extends RecyclerView.ViewHolder {
        private final EmojiTextView mTxtContent;
        private final TextView mTxtRead;
        private ChatMessage mMessage;

        MessageHolder(View itemView) {
            super(itemView);
            mTxtContent = itemView.findViewById(R.id.chat_item_content);
            mTxtRead = itemView.findViewById(R.id.chat_item_read);
            itemView.setOnClickListener(view -> play(mMessage));
        }

        void bind(ChatMessage message) {
            mMessage = message;
            ((LinearLayout) itemView).setGravity(message.isOwn() ? Gravity.END : Gravity.START);
            if (message.isFileMessage()) {
                // A file message shows a label for its file type instead of content.
                mTxtContent.setText(ChatUtils.getMessageByFileType(message.getMsgType(), itemView.getContext()));
            } else {
                // Tags are turned into emoji codes first and the codes into emoji second.
                mTxtContent.setEmojiText(EmojiUtils.convertCodeToEmoji(EmojiUtils.convertTag(message.getContent())), true);
            }
            // "Read" shows only under the user's own messages that have a read time.
            mTxtRead.setVisibility(message.isOwn() && !message.getReadTime().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
