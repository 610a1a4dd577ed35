/*
 * Inflates its buttons into itself and forwards each button's click to the matching method of one
 * IOnNavButtonClicked. The owner enables back and forward as the web view's history allows.
 */
package us.dalsano.chat.common.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import us.dalsano.chat.R;

/** Back, forward, reload and home buttons under a web view; back and forward follow its history. */
public class WebViewNavigationBar extends LinearLayout {

    public WebViewNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.web_view_navigation_bar, this, true);
        // Back and forward start disabled until the owner reports the web view's history.
        notifyDataSetChanged(false, false);
    }

    public void setOnNavButtonClicked(IOnNavButtonClicked listener) {
        // Calling this again replaces all four click handlers with ones for the new listener.
        findViewById(R.id.nav_back).setOnClickListener(v -> listener.onGoBackClick());
        findViewById(R.id.nav_forward).setOnClickListener(v -> listener.onGoForwardClick());
        findViewById(R.id.nav_refresh).setOnClickListener(v -> listener.onRefreshClick());
        findViewById(R.id.nav_home).setOnClickListener(v -> listener.onHomeClick());
    }

    public void notifyDataSetChanged(boolean canGoBack, boolean canGoForward) {
        findViewById(R.id.nav_back).setEnabled(canGoBack);
        findViewById(R.id.nav_forward).setEnabled(canGoForward);
    }
}
