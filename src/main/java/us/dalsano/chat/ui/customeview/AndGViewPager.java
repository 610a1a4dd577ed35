/*
 * When canTouch is false, both touch hooks return false without reaching ViewPager. The user
 * cannot swipe pages then, though code can still change the page.
 */
package us.dalsano.chat.ui.customeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be switched off.
 */
public class AndGViewPager extends ViewPager {

    private boolean canTouch = true;

    public AndGViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // canTouch is checked before super, so a disabled pager never starts intercepting a drag.
        return canTouch && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canTouch && super.onTouchEvent(ev);
    }
}
