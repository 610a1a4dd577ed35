/*
 * Builds the in-call editor's two image rows and reports taps to one IOnEmojiSelected listener.
 * The emoji row is built once in onViewCreated from drawable names. The sticker row is rebuilt
 * from the sticker folder on each onPanelShowed, which setIsLoadingSticker also triggers. Hiding
 * the fragment tells the listener the panel closed.
 */
package us.dalsano.chat.call.incall_chat;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.reflect.Field;

import us.dalsano.chat.R;

/**
 * The in-call editor's panel: the emoji the app has images for (drawables emoji_<hex code point>)
 * and the stickers kept in the app's files under sticker/, each named by its image id.
 */
public class EmojiStickerPanel extends Fragment {
    private static final String EMOJI_PREFIX = "emoji_";

    private IOnEmojiSelected listener;
    private boolean isLoadingSticker;

    public void setOnEmojiSelectListener(IOnEmojiSelected listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji_sticker_panel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        LinearLayout emojiList = view.findViewById(R.id.emoji_list);
        // Reads R.drawable's fields by reflection. Each name after the prefix must be hexadecimal,
        // or parseInt throws.
        for (Field field : R.drawable.class.getFields()) {
            if (!field.getName().startsWith(EMOJI_PREFIX)) continue;
            // emoji_263a gives code point 0x263A, one char; emoji_1f600 gives 0x1F600, which
            // toChars turns into a two-char surrogate pair.
            int codePoint = Integer.parseInt(field.getName().substring(EMOJI_PREFIX.length()), 16);
            int drawable = getResources().getIdentifier(field.getName(), "drawable", requireContext().getPackageName());
            emojiList.addView(item(drawable, v -> listener.onEmojiSelected(drawable, new String(Character.toChars(codePoint)))));
        }
        // Fills the sticker row for the first time.
        onPanelShowed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden && listener != null) {
            listener.onStickerPanelHide();
        }
    }

    /** Lists the stickers again, as they are now on the device. */
    public void onPanelShowed() {
        if (getView() == null) return;
        LinearLayout stickerList = getView().findViewById(R.id.sticker_list);
        // Clears the old row first, so repeated calls don't add duplicates.
        stickerList.removeAllViews();
        // While stickers are loading, the row is hidden but still filled;
        // setIsLoadingSticker(false) runs this again to show it.
        stickerList.setVisibility(isLoadingSticker ? View.GONE : View.VISIBLE);
        File[] stickers = new File(requireContext().getFilesDir(), "sticker").listFiles();
        // listFiles gives null when the folder doesn't exist, and the row then stays empty.
        if (stickers == null) return;
        for (File sticker : stickers) {
            // Drawable 0 skips setImageResource; the image comes from the file on the next line.
            ImageView view = item(0, v -> listener.onStickerSelected(Uri.fromFile(sticker), sticker.getName()));
            view.setImageURI(Uri.fromFile(sticker));
            stickerList.addView(view);
        }
    }

    public void setIsLoadingSticker(boolean isLoadingSticker) {
        this.isLoadingSticker = isLoadingSticker;
        onPanelShowed();
    }

    private ImageView item(int drawable, View.OnClickListener onClick) {
        ImageView view = new ImageView(requireContext());
        int size = getResources().getDimensionPixelSize(R.dimen.button_send_height);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        if (drawable != 0) {
            view.setImageResource(drawable);
        }
        view.setOnClickListener(onClick);
        return view;
    }
}
