package us.dalsano.chat.customview;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through per second; clicks in between are dropped.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Starts one interval back so that the first click passes even within a second of boot.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
