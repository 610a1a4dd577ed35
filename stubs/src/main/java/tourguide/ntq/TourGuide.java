// Stand-in for the TourGuide fork's tourguide.ntq.TourGuide (no registry serves it): shows a
// tutorial step over the activity, a dimmed layer with holes around the views played on and the
// tool tip's view, until cleanUp removes it.
package tourguide.ntq;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class TourGuide {
    private final FragmentActivity mActivity;
    private final List<View> mTargets = new ArrayList<>();
    private final List<Shape> mShapes = new ArrayList<>();
    private ToolTip mToolTip;
    private Overlay mOverlay;
    private int mPositionViewShowTip;
    private FrameLayout mLayer;

    private TourGuide(FragmentActivity activity) {
        mActivity = activity;
    }

    public static TourGuide init(FragmentActivity activity) {
        return new TourGuide(activity);
    }

    /** The fork draws no pointer when given none. */
    public TourGuide setPointer(Object pointer) {
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    public TourGuide playOn(View target, Shape shape) {
        mTargets.add(target);
        mShapes.add(shape);
        return this;
    }

    /** Which played-on view a FOCUS tool tip stands beside. */
    public void setPositionViewShowTip(int position) {
        mPositionViewShowTip = position;
    }

    public void show() {
        if (mLayer != null) {
            return;
        }
        ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
        mLayer = new Layer(mActivity);
        if (mToolTip != null && mToolTip.mCustomView != null) {
            View tip = mToolTip.mCustomView;
            if (tip.getParent() != null) {
                ((ViewGroup) tip.getParent()).removeView(tip);
            }
            FrameLayout.LayoutParams params = mToolTip.mLayoutParams != null ? mToolTip.mLayoutParams
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = mToolTip.mGravity;
            tip.setBackgroundColor(mToolTip.mBackgroundColor);
            tip.setElevation(mToolTip.mShadow ? 8 : 0);
            if (mToolTip.mGravityType == ToolTip.GRAVITY_TYPE.FOCUS && mPositionViewShowTip < mTargets.size()) {
                RectF hole = bounds(mTargets.get(mPositionViewShowTip), 0);
                params.gravity = Gravity.TOP;
                params.topMargin = (mToolTip.mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                        ? 0 : (int) hole.bottom;
            }
            mLayer.addView(tip, params);
        }
        root.addView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void cleanUp() {
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        mLayer = null;
    }

    private RectF bounds(View view, int padding) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new RectF(at[0] - padding, at[1] - padding, at[0] + view.getWidth() + padding,
                at[1] + view.getHeight() + padding);
    }

    private class Layer extends FrameLayout {
        private final Paint mClear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Layer(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            mClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.argb(160, 0, 0, 0));
            for (int i = 0; i < mTargets.size(); i++) {
                Shape shape = mShapes.get(i);
                RectF hole = bounds(mTargets.get(i), shape.mHolePadding);
                if (shape.mStyle == Shape.Style.CIRCLE) {
                    canvas.drawCircle(hole.centerX(), hole.centerY(), shape.mHoleRadius, mClear);
                } else {
                    canvas.drawRect(hole, mClear);
                }
            }
        }

        /** Touches outside the tool tip never reach the screen below, nor through a hole when disabled. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mOverlay != null && !mOverlay.mDisableClickThroughHole) {
                for (View target : mTargets) {
                    if (bounds(target, 0).contains(event.getRawX(), event.getRawY())) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
