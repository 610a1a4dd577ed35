package us.dalsano.chat.call.incall_chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row showing that the partner is typing. */
public class MessageTypingHolder extends RecyclerView.ViewHolder {
    public MessageTypingHolder(View itemView) {
        // Nothing to bind; the layout shows it all.
        super(itemView);
    }
}
