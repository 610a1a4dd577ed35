/*
 * Builds a two-tab pager under this fragment's child fragment manager and hands it to the action
 * bar as its tab layout. The tab titles live in tabTitles, which the pager adapter reads for its
 * count and titles and updateTabTitle rewrites, so the array and the shown tabs stay in step.
 */
package us.dalsano.chat.ui.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.notification.list_likes.LikesFragment;
import us.dalsano.chat.ui.notification.list_news.NewsFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The notification page: tab 0 the operator's news, tab 1 the user's notifications, its title with
 * the count of those not seen yet. The action bar shows back whenever the page is over another, so
 * isNavigationBack needs nothing more here.
 */
public class NotificationPageFragment extends BaseFragment {
    private static final String FOCUS_TAB_INDEX = "focus_tab_index";

    private ViewPager viewPager;
    private final String[] tabTitles = new String[2];

    public static NotificationPageFragment newInstance(boolean isNavigationBack, int focusTabIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt(FOCUS_TAB_INDEX, focusTabIndex);
        NotificationPageFragment fragment = new NotificationPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_page, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        tabTitles[0] = getString(R.string.news);
        int unseen = UserPreferences.getInstance().getNumberNotification();
        // With 3 unseen, the title is notifications_number filled with 3; with 0 or fewer it is
        // the plain notifications string.
        tabTitles[1] = unseen > 0 ? getString(R.string.notifications_number, unseen)
                : getString(R.string.notifications);
        // Only the page on screen is moved to resumed; the other page stays at most started.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the likes list; the pager asks for a page only
                // when it holds none for that position yet.
                return position == 0 ? new NewsFragment() : new LikesFragment();
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        if (getArguments() != null) {
            // Set after the adapter, since a pager without one ignores it; an index out of range
            // is clamped, so 5 opens tab 1, and a missing key gives 0.
            viewPager.setCurrentItem(getArguments().getInt(FOCUS_TAB_INDEX));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBar.setTabLayout(viewPager);
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        // Set after super so this title replaces the one the base bar set.
        mActionBar.setTextLeftTitle(R.string.notification_page_title);
    }

    public void switchTab(int tab) {
        viewPager.setCurrentItem(tab);
    }

    public void updateTabTitle(int tab, String title) {
        // The array is updated too, so a rebuilt tab strip takes the new title; tab must be 0 or
        // 1, and getTabAt gives null when the strip has no such tab.
        tabTitles[tab] = title;
        TabLayout.Tab tabView = mActionBar.getTabLayout().getTabAt(tab);
        if (tabView != null) {
            tabView.setText(title);
        }
    }
}
