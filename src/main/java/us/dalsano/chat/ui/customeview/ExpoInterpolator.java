/*
 * Maps animation progress 0..1 onto exponential easing curves, using the in, out or in-out form
 * chosen at construction; any other type yields 0 for every input.
 */
package us.dalsano.chat.ui.customeview;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator {

    private EasingType.Type type;

    public ExpoInterpolator(EasingType.Type type){
        this.type=type;
    }

    @Override
    public float getInterpolation(float input) {
        if (this.type==EasingType.Type.IN) {
            return this.in(input);
        } else if (this.type==EasingType.Type.OUT) {
            return this.out(input);
        } else if (this.type==EasingType.Type.INOUT) {
            return this.inout(input);
        }
        return 0.0f;
    }

    /**
     * 2^(10(k-1)) is about 0.001 at k = 0, so exactly 0 is returned there; at k = 0.5 the result
     * is 2^-5 = 0.03125.
     */
    private float in(final  float k) {
        return (float) ((k == 0) ? 0 : Math.pow(2, 10 * (k - 1)));
    }

    private float out(final  float k) {
        return (float) ((k >= 1) ? 1 : -Math.pow(2, -10 * k) + 1);
    }

    /**
     * The first half runs the in curve on doubled input and the second half runs the out curve,
     * each scaled by half. k = 0.25 gives 0.015625 and k = 0.75 gives 0.984375.
     */
    private float inout(final float k) {
        if (k == 0) {
            return 0;
        }
        if (k >= 1) {
            return 1;
        }
        float scaled = k * 2;
        return (float) ((scaled < 1 ? Math.pow(2, 10 * (scaled - 1)) : -Math.pow(2, -10 * (scaled - 1)) + 2) * 0.5);
    }
}
