/*
 * Shows a picked sticker's image and keeps its name; a tap hands that name to the listener given
 * through setHandleStickerListener, but only once both a listener and a name are set.
 */
package us.dalsano.chat.chat;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The sticker picked in the in-call editor, shown before it goes: a tap sends it by its name. */
public class PreviewStickerView extends AppCompatImageView {
    private OnHandleStickerListener mListener;
    private String mName;

    public PreviewStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taps before setContent or before a listener is set do nothing; the name sent is the one
        // from the latest setContent call.
        setOnClickListener(view -> {
            if (mListener != null && mName != null) {
                mListener.sendSticker(mName);
            }
        });
    }

    public void setHandleStickerListener(OnHandleStickerListener listener) {
        mListener = listener;
    }

    public void setContent(Uri image, String name) {
        setImageURI(image);
        mName = name;
    }

    public interface OnHandleStickerListener {
        void sendSticker(String stickerName);
    }
}
