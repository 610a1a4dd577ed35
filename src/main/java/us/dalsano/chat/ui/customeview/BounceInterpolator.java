/*
 * Provides bounce easing for Android animations. Fraction t in 0..1 is mapped through four
 * parabolic arcs. The type chosen at construction selects ending with the bounce (OUT), starting
 * with it (IN, mirrored from OUT), or both (INOUT, each half squeezed into half the time).
 */
package us.dalsano.chat.ui.customeview;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    private EasingType.Type type;

    public BounceInterpolator(EasingType.Type type){
        this.type = type;
    }

    @Override
    public float getInterpolation(float t) {
        if(type == EasingType.Type.IN) return in(t);
        else if(type == EasingType.Type.OUT) return out(t);
        else if(type == EasingType.Type.INOUT) return inout(t);

        // A null or unknown type returns 0 for every t, so the animation stays at its start value.
        return 0;
    }

    private float in(float t) {
        // Point mirror of out; in(0) = 1 - out(1) = 1 - 1 = 0.
        return 1 - out(1 - t);
    }

    private float inout(float t) {
        // The halves meet at t = 0.5: in(1)*0.5 = 0.5 and out(0)*0.5 + 0.5 = 0.5.
        if(t < 0.5f) return in(t*2)*0.5f;
        return out(t*2-1)*0.5f + 0.5f;
    }

    private float out(float t) {
        // 7.5625 is 2.75 squared, so at t = 1/2.75 the first arc gives exactly 1. Each later arc
        // is a shallower bounce, ending at out(1) = 7.5625*(0.375/2.75)^2 + 0.984375 = 1.
        float n1 = 7.5625f;
        double d1 = 2.75;
        if(( t < 1/d1 )){
            return (n1 * t * t);
        } else if( t < 2/d1 ) {
            float v = (float) (t-1.5/d1);
            return (n1 * v * v + 0.75f);
        } else if( t < 2.5/d1 ) {
            float v = (float) (t-2.25/d1);
            return (n1 * v * v + 0.9375f);
        } else {
            float v = (float) (t-2.625/d1);
            return (n1 * v * v + 0.984375f);
        }
    }
}
