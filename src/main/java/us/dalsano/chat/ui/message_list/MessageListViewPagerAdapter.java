package us.dalsano.chat.ui.message_list;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import us.dalsano.chat.BaseApp;

/**
 * One MessageListFragment per FilterTypeMessage. A tab asked for before the pager shows it (the
 * page's broadcast receiver asks at once) is the one the pager shows then.
 */
public class MessageListViewPagerAdapter extends FragmentPagerAdapter {
    private static final FilterTypeMessage[] TABS = FilterTypeMessage.values();

    private final MessageListFragment[] mTabs = new MessageListFragment[TABS.length];

    public MessageListViewPagerAdapter(FragmentManager fm) {
        // Only the tab on screen is resumed, so only it reloads in onResume.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // New fragments only; instantiateItem reuses one the fragment manager already holds.
        return MessageListFragment.newInstance(TABS[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The first fragment for a position is kept and returned on every later call.
        if (mTabs[position] == null) {
            mTabs[position] = (MessageListFragment) super.instantiateItem(container, position);
        }
        return mTabs[position];
    }

    @Override
    public int getCount() {
        return TABS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return BaseApp.get().getString(TABS[position].getTitle());
    }
}
