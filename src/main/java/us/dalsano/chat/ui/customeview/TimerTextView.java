/*
 * The packed duration is turned into a count of seconds held in remainSeconds, and one Runnable is
 * then reposted on the view's own message queue once a second, each run taking one second off and
 * redrawing. Both setSourceTime and onDetachedFromWindow remove the pending run, so only one chain
 * of ticks updates the counter at a time.
 */
package us.dalsano.chat.ui.customeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Counts down from a source time given as HHMMSS (hours may take more digits), showing HH:MM:SS
 * once a second until it reaches 00:00:00.
 */
public class TimerTextView extends AppCompatTextView {

    private long remainSeconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decrements before drawing, because setSourceTime has already drawn the starting
            // value.
            remainSeconds--;
            showTime();
            if (remainSeconds > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceTime(String sourceTime) {
        // Stops any countdown already running, so a second call does not leave two chains taking
        // seconds off the same counter.
        removeCallbacks(tick);
        if (TextUtils.isEmpty(sourceTime)) {
            setText("");
            return;
        }
        int length = sourceTime.length();
        // Hours are every digit before the last four, so the string needs at least five digits for
        // this parse to succeed. For example, "1230545" gives 123 hours, 05 minutes and 45
        // seconds, which is 443145 seconds.
        long hours = Long.parseLong(sourceTime.substring(0, length - 4));
        long minutes = Long.parseLong(sourceTime.substring(length - 4, length - 2));
        long seconds = Long.parseLong(sourceTime.substring(length - 2));
        remainSeconds = hours * 3600 + minutes * 60 + seconds;
        showTime();
        if (remainSeconds > 0) {
            postDelayed(tick, 1000);
        }
    }

    private void showTime() {
        // Hours are not wrapped at 24, so 443145 seconds shows as 123:05:45.
        setText(String.format(Locale.US, "%02d:%02d:%02d",
                remainSeconds / 3600, remainSeconds / 60 % 60, remainSeconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }
}
