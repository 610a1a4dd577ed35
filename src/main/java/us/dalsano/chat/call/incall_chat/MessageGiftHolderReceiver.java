/*
 * Shows a gift row: a line naming the friend, from the string that text() picks, and the gift's
 * image, loaded by Glide from an ImageRequest URL. The send-side row changes only the string.
 */
package us.dalsano.chat.call.incall_chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Row for a gift the partner sent; the message's value is "giftId|...". */
public class MessageGiftHolderReceiver extends RecyclerView.ViewHolder {
    private final TextView tvMessage;
    private final ImageView imgGift;

    public MessageGiftHolderReceiver(View itemView) {
        super(itemView);
        tvMessage = itemView.findViewById(R.id.tv_message);
        imgGift = itemView.findViewById(R.id.img_gift);
    }

    public void bindView(String friendName, ChatMessage chatMessage) {
        tvMessage.setText(itemView.getContext().getString(text(), friendName));
        // The pipe is escaped for the regex: "g12| | " splits into "g12", " ", " ", so index 0 is
        // the gift id.
        String giftId = chatMessage.getContent().split("\\|")[0];
        Glide.with(imgGift).load(new ImageRequest(UserPreferences.getInstance().getToken(), giftId, 9).toURL()).into(imgGift);
    }

    int text() {
        return R.string.incall_gift_received;
    }
}
