/*
 * Reuses CustomActionBar's views, but on each sync it fixes the left button to back, replaces the
 * page-routing click listener and shows the activity's title.
 */
package us.dalsano.chat.actionbar;


import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.customeview.NavigationBar;

/** The action bar of an activity without pages: back closes the activity. */
public class NoFragmentActionBar extends CustomActionBar {

    public NoFragmentActionBar(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void syncActionBar() {
        mNavigationBar.setNavigationLeftLogo(R.drawable.nav_back);
        // Replaces the listener the base constructor set, so clicks no longer go to pages; the
        // right button does nothing.
        mNavigationBar.setOnNavigationClickListener(new NavigationBar.OnNavigationClickListener() {
            @Override
            public void onNavigationLeftClick(View view) {
                mActivity.finish();
            }

            @Override
            public void onNavigationRightClick(View view) {
            }
        });
        setTextLeftTitle(mActivity.getTitle().toString());
        show();
    }
}
