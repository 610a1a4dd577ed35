/*
 * Receives EmojiStickerPanel's taps on an emoji or sticker, and its hiding.
 */
package us.dalsano.chat.call.incall_chat;

import android.net.Uri;

public interface IOnEmojiSelected {
    void onEmojiSelected(int emoji, String strCodePoint);

    void onStickerSelected(Uri imageLocal, String imageName);

    void onStickerPanelHide();
}
