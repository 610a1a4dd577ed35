/*
 * Inflates its own layout into itself in the constructor and wires both buttons to this class. Its
 * setters only change the child views. onClick tells the two buttons apart by identity and
 * forwards the click to the listener, if one is set.
 */
package us.dalsano.chat.ui.customeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.dalsano.chat.R;

/**
 * Screen title bar: a left logo button with an unread-message dot, a centre title and a right
 * text button. Clicks on the two buttons go to the OnNavigationClickListener.
 */
public class NavigationBar extends LinearLayout implements View.OnClickListener {

    private ImageView imgLeft;
    private View unreadMessage;
    private TextView txtTitle;
    private TextView btnRight;
    private OnNavigationClickListener onNavigationClickListener;

    public NavigationBar(Context context) {
        // A bar built in code goes through the same setup, with no XML attributes.
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this as the root attaches the layout's views to the bar, so the
        // findViewById calls below find them.
        inflate(context, R.layout.navigation_bar, this);
        imgLeft = findViewById(R.id.cv_navigation_bar_img_left);
        unreadMessage = findViewById(R.id.cv_navigation_bar_unread);
        txtTitle = findViewById(R.id.cv_navigation_bar_txt_title);
        btnRight = findViewById(R.id.cv_navigation_bar_btn_right);
        imgLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    public void setOnNavigationClickListener(OnNavigationClickListener onNavigationClickListener) {
        this.onNavigationClickListener = onNavigationClickListener;
    }

    public void setNavigationLeftVisibility(int visibility) {
        imgLeft.setVisibility(visibility);
    }

    public void setNavigationLeftLogo(int resId) {
        imgLeft.setImageResource(resId);
    }

    public void setCenterTitle(int resId) {
        txtTitle.setText(resId);
    }

    public void setNavigationRightTitle(int resId) {
        btnRight.setText(resId);
    }

    public void setShowUnreadMessage(boolean isShow) {
        unreadMessage.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps on either button are ignored.
        if (onNavigationClickListener == null) {
            return;
        }
        if (v == imgLeft) {
            onNavigationClickListener.onNavigationLeftClick(v);
        } else {
            onNavigationClickListener.onNavigationRightClick(v);
        }
    }

    public interface OnNavigationClickListener {
        void onNavigationLeftClick(View view);

        void onNavigationRightClick(View view);
    }
}
