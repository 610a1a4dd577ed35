package us.dalsano.chat.call.incall_chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.ui.customeview.EmojiTextView;

/** Row for a text or emoji message the user sent during the call. */
public class MessageEmojiTextHolderSend extends RecyclerView.ViewHolder {
    private final EmojiTextView tvMessage;

    public MessageEmojiTextHolderSend(View itemView) {
        super(itemView);
        tvMessage = itemView.findViewById(R.id.tv_message);
    }

    public void bindView(ChatMessage chatMessage) {
        tvMessage.setEmojiText(chatMessage.getContent(), true);
    }
}
