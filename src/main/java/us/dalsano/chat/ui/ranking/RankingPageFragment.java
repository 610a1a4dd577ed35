/*
 * Hosts three ranking tabs in a ViewPager whose adapter builds
 * RankingFragment.newInstance(position), so position 0 is monthly, 1 weekly and 2 yesterday, in
 * TITLES order. resetNavigationBar hands the pager to the action bar, which builds its tabs from
 * getPageTitle. The my-rank view is shown only when the stored user type is 1, and it replaces the
 * page with MyRankingFragment.
 */
package us.dalsano.chat.ui.ranking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The ranking page: the monthly, weekly and yesterday's rankings as the action bar's tabs (a tab's
 * index is its RankingFragment type), and for a viewer (user type 1) the way to their own rank.
 */
public class RankingPageFragment extends BaseFragment {
    /**
     * An entry's index is both its tab position and the RankingFragment type, so reordering
     * entries changes which ranking a tab shows.
     */
    private static final int[] TITLES = {R.string.ranking_tab_monthly, R.string.ranking_tab_weekly,
            R.string.ranking_yesterday};

    /**
     * Set in onViewCreated and read by resetNavigationBar to link the action bar's tabs.
     */
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View myRank = view.findViewById(R.id.ranking_my_rank);
        myRank.setVisibility(UserPreferences.getInstance().getUserType() == 1 ? View.VISIBLE : View.GONE);
        myRank.setOnClickListener(v -> mNavigationManager.replacePage(MyRankingFragment.newInstance()));
        viewPager = view.findViewById(R.id.ranking_pager);
        // FragmentPagerAdapter keeps all three tab fragments in the child manager instead of
        // saving and destroying them, and only the shown tab is resumed.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return RankingFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        // With no action bar, neither the title nor the tabs are set.
        if (mActionBar != null) {
            mActionBar.setTextLeftTitle(R.string.ranking_title);
            mActionBar.setTabLayout(viewPager);
        }
    }
}
