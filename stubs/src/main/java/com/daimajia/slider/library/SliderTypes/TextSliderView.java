// Stand-in for AndroidImageSlider's TextSliderView (see SliderLayout for why the served 1.1.5
// cannot run here): a slide of the image alone, as the app gives it no description.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class TextSliderView extends BaseSliderView {
    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    protected View createView(ImageView image) {
        return image;
    }
}
