// Stand-in for AndroidImageSlider's com.daimajia.slider.library.SliderLayout. The served 1.1.5 runs
// on the old Android support library (android.support.v4, served by no registry here), loads with
// Picasso.with (gone from the Picasso the app uses) and has no setAllowSwipeImage. This one pages
// the sliders added to it, cycles them every duration, and lets swiping be switched off.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends RelativeLayout {
    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final Pager mPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (!mSliders.isEmpty()) {
                // After the last slide this scrolls back across all the slides to the first,
                // whereas the library's pager keeps moving forward endlessly.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSliders.size(), true);
            }
            mHandler.postDelayed(this, mDuration);
        }
    };
    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mSliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    };
    private long mDuration = 4000;
    private boolean mCycling;
    private PagerIndicator mIndicator;
    private PagerIndicator.IndicatorVisibility mIndicatorVisibility = PagerIndicator.IndicatorVisibility.Visible;
    private DescriptionAnimation mAnimation;

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new Pager(context);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) {
                    mIndicator.select(position);
                }
                if (mAnimation != null) {
                    mAnimation.onNextItemAppear(mSliders.get(position).getView());
                }
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        syncIndicator();
    }

    public void removeAllSliders() {
        mSliders.clear();
        mAdapter.notifyDataSetChanged();
        syncIndicator();
    }

    public void setAllowSwipeImage(boolean allow) {
        mPager.mSwipeAllowed = allow;
    }

    public void startAutoCycle() {
        stopAutoCycle();
        mCycling = true;
        mHandler.postDelayed(mCycle, mDuration);
    }

    public void stopAutoCycle() {
        mCycling = false;
        mHandler.removeCallbacks(mCycle);
    }

    public void setDuration(long duration) {
        mDuration = duration;
        if (mCycling) {
            startAutoCycle();
        }
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        mIndicator = indicator;
        syncIndicator();
    }

    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
        mIndicatorVisibility = visibility;
        syncIndicator();
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        mAnimation = animation;
    }

    private void syncIndicator() {
        if (mIndicator != null) {
            mIndicator.setCount(mSliders.size(), mPager.getCurrentItem());
            mIndicator.setVisibility(mIndicatorVisibility == PagerIndicator.IndicatorVisibility.Visible
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    private static class Pager extends ViewPager {
        boolean mSwipeAllowed = true;

        Pager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mSwipeAllowed && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return mSwipeAllowed && super.onTouchEvent(ev);
        }
    }
}
