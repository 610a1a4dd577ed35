// Stand-in for AndroidImageSlider's DescriptionAnimation (see SliderLayout for why the served 1.1.5
// cannot run here): the slide that comes into view fades in.
package com.daimajia.slider.library.Animations;

import android.view.View;

public class DescriptionAnimation {
    public void onNextItemAppear(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(400).start();
    }
}
