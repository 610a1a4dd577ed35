package us.dalsano.chat.call.incall_chat;

import android.view.View;

/** Row for a sticker the user sent during the call. */
public class MessageStickerHolderSend extends MessageStickerHolderReceiver {
    public MessageStickerHolderSend(View itemView) {
        // The binding is the same; only the layout passed in differs.
        super(itemView);
    }
}
