package us.dalsano.chat.ui;

import android.os.Bundle;

import us.dalsano.chat.R;
import us.dalsano.chat.actionbar.CustomActionBar;
import us.dalsano.chat.navigationmanager.NavigationManager;

/**
 * An activity whose pages are fragments shown one at a time in its content_frame, under the app's
 * own action bar.
 */
public class CustomActionBarActivity extends BaseFragmentActivity {
    /**
     * Every page goes into content_frame through this manager.
     */
    private final NavigationManager mNavigationManager = new NavigationManager(this, R.id.content_frame);
    private CustomActionBar mCustomActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is brought in line with the page after every back stack change.
        getSupportFragmentManager().addOnBackStackChangedListener(getCustomActionBar()::syncActionBar);
    }

    /** Made on first use: pages restored by onCreate ask for it before onCreate returns. */
    public CustomActionBar getCustomActionBar() {
        if (mCustomActionBar == null) {
            mCustomActionBar = new CustomActionBar(this);
        }
        return mCustomActionBar;
    }

    public NavigationManager getNavigationManager() {
        return mNavigationManager;
    }
}
