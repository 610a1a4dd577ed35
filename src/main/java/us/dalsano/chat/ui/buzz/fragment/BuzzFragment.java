/*
 * Fragment that holds the timeline's buzz lists as ViewPager pages, with the pager's tabs set into
 * the action bar on each resume. mCurrentTab names the visible page: the page listener keeps it
 * current, and onViewCreated seeds it and then moves to the page named in the arguments. tabName
 * derives each name from the class of the page fragment, which lets callers select or compare tabs
 * by name. onActivityResult forwards results to the page on screen.
 */
package us.dalsano.chat.ui.buzz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.buzz.list.AllBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.FollowerBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.NewBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.adapter.BuzzPagerAdapter;

/**
 * The timeline: its buzz lists as pages, whose tabs show under the action bar. Each page is named
 * for getCurrentTab: "Local" (all), "New", "Buzz_Favorites" (following), "Buzz_Mine".
 */
public class BuzzFragment extends BaseFragment {
    private static final String KEY_TAB = "tab";

    private ViewPager mViewPager;
    private BuzzPagerAdapter mBuzzPagerAdapter;
    private String mCurrentTab;

    /** Opens on the page named tab (the first when null); the left button follows the back stack. */
    public static Fragment newInstance(boolean isNavigationBack, String tab) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAB, tab);
        BuzzFragment fragment = new BuzzFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buzz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = view.findViewById(R.id.buzz_view_pager);
        mBuzzPagerAdapter = new BuzzPagerAdapter(getChildFragmentManager(), this);
        mViewPager.setAdapter(mBuzzPagerAdapter);
        // Keeps mCurrentTab in step with whichever page the user swipes or taps to.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentTab = tabName(position);
            }
        });
        // A name already held by this fragment takes priority over the argument, so a view
        // recreated for the same fragment returns to its last page.
        String tab = mCurrentTab != null ? mCurrentTab : requireArguments().getString(KEY_TAB);
        // Starts as the first page's name; if no page matches tab, for instance when tab is null,
        // the pager stays on page 0 and this name holds.
        mCurrentTab = tabName(0);
        // The loop does not stop at the first match: if two pages share a name, which the
        // "Buzz_Mine" fallback allows, the last one wins.
        for (int position = 0; position < mBuzzPagerAdapter.getCount(); position++) {
            if (tabName(position).equals(tab)) {
                mViewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tabs are attached to the action bar on every resume, since the bar can be shared
        // with other fragments.
        if (mActionBar != null) {
            mActionBar.setTabLayout(mViewPager);
        }
    }

    /**
     * Names a page by the class of its fragment; any class not tested below counts as "Buzz_Mine".
     */
    private String tabName(int position) {
        Fragment page = mBuzzPagerAdapter.getItem(position);
        if (page instanceof AllBuzzListFragment) {
            return "Local";
        } else if (page instanceof NewBuzzListFragment) {
            return "New";
        } else if (page instanceof FollowerBuzzListFragment) {
            return "Buzz_Favorites";
        }
        return "Buzz_Mine";
    }

    /** A photo picked for a page's post comes back to the activity, which hands it here. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((Fragment) mBuzzPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem()))
                .onActivityResult(requestCode, resultCode, data);
    }

    /**
     * tab is a page index, not a tab name.
     */
    public void switchTab(int tab) {
        mViewPager.setCurrentItem(tab);
    }

    public String getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(String currentTab) {
        mCurrentTab = currentTab;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }
}
