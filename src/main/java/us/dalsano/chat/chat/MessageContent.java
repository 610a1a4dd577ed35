package us.dalsano.chat.chat;

/** What a chat text stands for (ChatUtils.parseMessage): 0 text, or BaseDialogFragment's sticker or location. */
public class MessageContent {
    /**
     * 0 for plain text. It is set anew on every parseMessage call.
     */
    public int mMessageContentType;
}
