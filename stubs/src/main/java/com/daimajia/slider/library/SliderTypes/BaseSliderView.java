// Stand-in for AndroidImageSlider's BaseSliderView (see SliderLayout for why the served 1.1.5
// cannot run here): a slide showing an image from a URL through Picasso, with a bundle of its own
// data, that reports clicks.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class BaseSliderView {
    public enum ScaleType { CenterCrop, Fit }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private String mUrl;
    private ScaleType mScaleType = ScaleType.Fit;
    private Bundle mBundle;
    private OnSliderClickListener mOnSliderClickListener;
    private View mView;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public void setScaleType(ScaleType type) {
        mScaleType = type;
    }

    public void bundle(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
    }

    /** The slide's view, made once: the type's own layout around the image. */
    public View getView() {
        // Made once and reused here; the library's slider types inflate a new view on each call.
        if (mView == null) {
            ImageView image = new ImageView(mContext);
            mView = createView(image);
            mView.setOnClickListener(v -> {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(this);
                }
            });
            if (mUrl != null) {
                RequestCreator request = Picasso.get().load(mUrl);
                request.fit();
                if (mScaleType == ScaleType.CenterCrop) {
                    request.centerCrop();
                }
                request.into(image);
            }
        }
        return mView;
    }

    protected abstract View createView(ImageView image);
}
