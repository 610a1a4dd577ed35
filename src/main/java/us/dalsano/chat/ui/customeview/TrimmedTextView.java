package us.dalsano.chat.ui.customeview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Name line of a list row: a long name is cut short with an ellipsis so what follows it (the age)
 * stays visible.
 */
public class TrimmedTextView extends AppCompatTextView {

    private static final int MAX_NAME_LENGTH = 12;

    public TrimmedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Text must not be null. A 15-char name becomes its first 12 chars plus "…", 13 in all.
     */
    public static CharSequence ellipsizeText(String text) {
        if (text.length() <= MAX_NAME_LENGTH) {
            return text;
        }
        return text.substring(0, MAX_NAME_LENGTH) + "\u2026";
    }

    public void setTextSpanned(SpannableStringBuilder text) {
        // SPANNABLE keeps the builder's spans on the shown text.
        setText(text, BufferType.SPANNABLE);
    }
}
