/*
 * Binds a sticker row by loading, through Glide, the image whose id is the message content. The
 * send-side row reuses it unchanged.
 */
package us.dalsano.chat.call.incall_chat;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Row for a sticker received during the call; the message's value is the sticker's image id. */
public class MessageStickerHolderReceiver extends RecyclerView.ViewHolder {
    private final ImageView imgSticker;

    public MessageStickerHolderReceiver(View itemView) {
        super(itemView);
        imgSticker = itemView.findViewById(R.id.img_sticker);
    }

    public void bindView(ChatMessage chatMessage) {
        ImageRequest request = new ImageRequest(UserPreferences.getInstance().getToken(), chatMessage.getContent(), 2);
        // Glide.with the view ties the load to that view, and into replaces any load still pending
        // on a recycled row.
        Glide.with(imgSticker).load(request.toURL()).into(imgSticker);
    }
}
