package us.dalsano.chat.ui.customeview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Unread counter: shows the number, and hides itself when there is nothing unread.
 */
public class BadgeTextView extends AppCompatTextView {

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextNumber(int number) {
        setText(String.valueOf(number));
        // 0 and negative numbers are still set as text, but then hidden.
        setVisibility(number > 0 ? VISIBLE : GONE);
    }
}
