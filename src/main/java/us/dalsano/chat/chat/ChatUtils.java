package us.dalsano.chat.chat;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.BaseDialogFragment;
import us.dalsano.chat.util.EmojiUtils;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;
import vn.com.zennorex.chatserver.pojos.message.Message;

/**
 * How chat messages travel and show: text goes with its tag characters escaped, so that it shows
 * as typed wherever it is shown as HTML (the conversation list shows it so); files travel as
 * "fileId|name|type" and are kept on this device as StorageUtil reads them; call results travel
 * as "voipType|startMessageId|seconds" (ChatMessage.VoIPAction*).
 */
public class ChatUtils {
    /**
     * The bar is part of the prefix, so a text that only begins with the tag letters and has no
     * bar stays plain text.
     */
    private static final String STICKER_PREFIX = ChatMessage.STICKER + "|";
    private static final String LOCATION_PREFIX = ChatMessage.LOCATION + "|";

    public static String encryptMessageToSend(String content) {
        // A null content comes back as null.
        return content == null ? null : EmojiUtils.convertTag(content);
    }

    public static String decryptMessageReceived(String content) {
        // Only &lt; and &gt; are turned back, so "a &lt;b&gt;" becomes "a <b>". Other entities
        // stay as they are, and null stays null.
        return content == null ? null : content.replace("&lt;", "<").replace("&gt;", ">");
    }

    /** A text "STK|..." is a sticker, "LCT|..." a location. */
    public static void parseMessage(String content, MessageContent messageContent) {
        // The content must not be null. Every call sets the type, so a reused MessageContent never
        // keeps an earlier type.
        if (content.startsWith(STICKER_PREFIX)) {
            messageContent.mMessageContentType = BaseDialogFragment.MSG_CONTENT_TYPE_STICKER;
        } else if (content.startsWith(LOCATION_PREFIX)) {
            messageContent.mMessageContentType = BaseDialogFragment.MSG_CONTENT_TYPE_LOCATION;
        } else {
            messageContent.mMessageContentType = 0;
        }
    }

    /** The message type (ChatMessage.AUDIO, PHOTO, VIDEO or FILE) of a file message's value. */
    public static String getFileType(String fileContent) {
        // Takes what follows the last bar, so "f1|song.mp3|a" gives "a", which is AUDIO. With no
        // bar, lastIndexOf is -1 and the whole value is read as the type. Null or an unknown type
        // gives FILE.
        String type = fileContent == null ? "" : fileContent.substring(fileContent.lastIndexOf('|') + 1);
        switch (type) {
            case "a":
                return ChatMessage.AUDIO;
            case "p":
                return ChatMessage.PHOTO;
            case "v":
                return ChatMessage.VIDEO;
            default:
                return ChatMessage.FILE;
        }
    }

    public static String getMessageByFileType(String messageType, Context context) {
        // A null messageType throws here. Any type other than these three is shown as a file.
        switch (messageType) {
            case ChatMessage.AUDIO:
                return context.getString(R.string.chat_file_voice);
            case ChatMessage.PHOTO:
                return context.getString(R.string.chat_file_photo);
            case ChatMessage.VIDEO:
                return context.getString(R.string.chat_file_video);
            default:
                return context.getString(R.string.chat_file);
        }
    }

    /** A value that does not start with a number, such as the calling time "call|id|seconds", is VoIPActionNone. */
    public static CallInfo getCallInfo(String callData) {
        CallInfo info = new CallInfo();
        // callData must not be null. "3|m12|65" gives voipType 3 and duration 65. An empty or
        // non-numeric first part gives VoIPActionNone.
        String[] parts = callData.split("\\|");
        try {
            info.voipType = Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            info.voipType = ChatMessage.VoIPActionNone;
        }
        // With fewer than three parts, duration stays 0. A non-numeric third part throws, because
        // only the first part is guarded.
        if (parts.length > 2) {
            info.duration = Integer.parseInt(parts[2]);
        }
        return info;
    }

    /** The call's length, or what became of a call that did not take place. */
    public static String getCallDuration(Context context, CallInfo callInfo) {
        switch (callInfo.voipType) {
            case ChatMessage.VoIPActionVoiceStart:
            case ChatMessage.VoIPActionVideoStart:
                return context.getString(R.string.voip_action_start);
            case ChatMessage.VoIPActionVoiceEndNoAnswer:
            case ChatMessage.VoIPActionVideoEndNoAnswer:
                return context.getString(R.string.voip_action_no_answer);
            case ChatMessage.VoIPActionVoiceEndBusy:
            case ChatMessage.VoIPActionVideoEndBusy:
                return context.getString(R.string.voip_action_busy);
            default:
                // Every other type, VoIPActionNone included, is shown as the length of its
                // duration.
                return Utility.getCallingDuration(callInfo.duration);
        }
    }

    /** A message's GMT time stamp, the last part of its id sender&receiver&time. */
    public static String getSentTime(Message message) {
        // An id with no '&' comes back whole.
        return message.id.substring(message.id.lastIndexOf('&') + 1);
    }

    /** Where a chat file is kept on this device. */
    public static File getChatFile(Context context, String name) {
        File dir = new File(context.getFilesDir(), "chat_data");
        // The result is not checked. If the folder cannot be made, that shows only when the file
        // is used.
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Lists a chat file of the conversation with userId (own files under the user's own id). */
    public static void saveFilePath(Context context, String userId, String fileId, String path) {
        File record = new File(new File(context.getFilesDir(), "chat_files"), userId);
        record.getParentFile().mkdirs();
        // Opened to append, so each call adds a line, even for a fileId already listed. A failed
        // write is logged and the path is not kept.
        try (FileWriter writer = new FileWriter(record, true)) {
            writer.write(fileId + "|" + path + "\n");
        } catch (IOException e) {
            LogUtils.e("ChatUtils", "write " + record + ": " + e.getMessage());
        }
    }

    public static class CallInfo {
        public int voipType;
        /**
         * Package-private, so outside this package it can only be set through getCallInfo.
         */
        int duration;
    }
}
