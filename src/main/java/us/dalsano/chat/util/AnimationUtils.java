package us.dalsano.chat.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Builds 300 ms vertical slides; the caller starts them on the view.
 */
public class AnimationUtils {

    private static final long SLIDE_DURATION = 300;

    /**
     * Slides a view by distance pixels: direction 1 towards the bottom, -1 towards the top. Showing
     * slides it in from there, hiding slides it out there; it stays where it ends.
     */
    public static Animation animationSlide(int direction, int distance, boolean isShow) {
        // For example, direction -1 and distance 200 give -200, so showing starts 200 px above the
        // resting place.
        float offset = direction * distance;
        Animation animation = isShow
                ? new TranslateAnimation(0, 0, offset, 0)
                : new TranslateAnimation(0, 0, 0, offset);
        animation.setDuration(SLIDE_DURATION);
        // Keeps the end offset drawn; the view's layout position and visibility do not change.
        animation.setFillAfter(true);
        return animation;
    }
}
