package us.dalsano.chat.ui.connection;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.R;

/**
 * The follow page's tabs: 0 followers, 1 following. The titles get their counts from
 * FollowPageFragment once the server has told them.
 */
public class FollowPagerAdapter extends FragmentPagerAdapter {

    public FollowPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment yet for the position.
        return position == 0 ? new FollowerFragment() : new FollowingFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The count argument is empty here, so the titles show without numbers until
        // FollowPageFragment sets them.
        return BaseApp.get().getString(position == 0 ? R.string.follower_title : R.string.follow_title, "");
    }
}
