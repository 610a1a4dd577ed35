/*
 * A movement method that, when a finger lifts, maps the touch to a character offset in the
 * TextView's layout and passes the first URLSpan at that offset to onLinkClick. All other touch
 * actions go to LinkMovementMethod unchanged.
 */
package us.dalsano.chat.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/** Hands a tapped link of a TextView to onLinkClick instead of opening it. */
public abstract class TextViewLinkHandler extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        // Converts view coordinates to layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length > 0) {
            onLinkClick(links[0].getURL());
        }
        // Every finger lift is consumed, even one outside a link, so the base class never opens a
        // link on its own.
        return true;
    }

    public abstract void onLinkClick(String link);
}
