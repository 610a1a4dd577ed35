package us.dalsano.chat.ui.customeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * Shows chat text as HTML whose img tags name emoji drawables (as EmojiUtils writes them). HTML
 * drops raw newlines, so multi-line text turns them into line breaks first.
 */
public class EmojiTextView extends AppCompatTextView {

    private final Html.ImageGetter emojiGetter = source -> {
        // An unknown drawable name gives 0, and the null returned leaves Html's own placeholder
        // image.
        int id = getResources().getIdentifier(source, "drawable", getContext().getPackageName());
        if (id == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), id);
        // The span needs bounds to draw; the intrinsic size keeps the emoji at its own size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    };

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiText(String content) {
        setEmojiText(content, false);
    }

    public void setEmojiText(String content, boolean isMultiLine) {
        if (TextUtils.isEmpty(content)) {
            setText("");
            return;
        }
        if (isMultiLine) {
            // Single-line text keeps raw newlines, which HTML collapses to spaces.
            content = content.replace("\n", "<br/>");
        }
        setText(Html.fromHtml(content, emojiGetter, null));
    }
}
