package us.dalsano.chat.customview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that reports only a single tap as handled, so GestureDetector.onTouchEvent
 * returns true for a tap and false for drags.
 */
public class SingleTapView extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Only taps return true; every other gesture keeps the default false.
        return true;
    }
}
