package us.dalsano.chat.call.incall_chat;

import android.view.View;

import us.dalsano.chat.R;

/** Row for a gift the user sent to the partner. */
public class MessageGiftHolderSend extends MessageGiftHolderReceiver {
    public MessageGiftHolderSend(View itemView) {
        super(itemView);
    }

    @Override
    int text() {
        return R.string.incall_gift_sent;
    }
}
