package us.dalsano.chat.ui.customeview.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a mostly vertical fling into onSwipeTop (finger moving up) or onSwipeBottom (moving down).
 */
public abstract class HandleVelocityGesture extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Equal speeds count as horizontal: returning false leaves the fling unhandled.
        if (Math.abs(velocityY) <= Math.abs(velocityX)) {
            return false;
        }
        // Screen y grows downward, so negative velocity means the finger moved up.
        if (velocityY < 0) {
            onSwipeTop();
        } else {
            onSwipeBottom();
        }
        return true;
    }

    public abstract void onSwipeTop();

    public abstract void onSwipeBottom();
}
