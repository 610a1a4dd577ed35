// Stand-in for the TourGuide fork's tourguide.ntq.ToolTip (no registry serves it): the view shown
// on the overlay, placed on the screen (SCREEN, SCREEN_FOCUS) or beside a highlighted view (FOCUS).
package tourguide.ntq;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ToolTip {
    public enum GRAVITY_TYPE { SCREEN, FOCUS, SCREEN_FOCUS }

    GRAVITY_TYPE mGravityType = GRAVITY_TYPE.SCREEN;
    boolean mShadow = true;
    int mGravity = Gravity.CENTER;
    FrameLayout.LayoutParams mLayoutParams;
    LinearLayout mCustomView;
    int mBackgroundColor;

    public ToolTip setGravityType(GRAVITY_TYPE gravityType) {
        mGravityType = gravityType;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        mShadow = shadow;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public ToolTip setLayoutParam(FrameLayout.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
        return this;
    }

    public ToolTip setCustomView(LinearLayout view) {
        mCustomView = view;
        return this;
    }

    public ToolTip setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }
}
