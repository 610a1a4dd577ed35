/*
 * Supplies the buzz screen's tab pager with one list fragment per tab. The constructor picks the
 * tab layout once from the stored user type: type 1 gets four tabs (all, new, following, my posts)
 * and any other type gets three (all, following, my posts). The TAB_* fields hold each tab's index
 * in that layout. The four list fragments are created once and returned on every getItem call. The
 * following tab's fragment calls returnToLocalTab, which reloads the all list and switches the
 * pager to it.
 */
package us.dalsano.chat.ui.buzz.list.adapter;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.R;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragTabCallBack;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragment;
import us.dalsano.chat.ui.buzz.list.AllBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.FollowerBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.MyPostBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.NewBuzzListFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Display list following/ list local/ list account
 */
public class BuzzPagerAdapter extends FragmentPagerAdapter implements BuzzFragTabCallBack {
    /**
     * The default titles match the three-tab layout; the constructor replaces them through
     * setPositionTab, and getCount follows this array's length.
     */
    private String tabTitles[] = {BaseApp.get().getString(R.string.common_all), BaseApp.get().getString(R.string.following), BaseApp.get().getString(R.string.my_posts)};
    private int TAB_ALL = 0;
    private int TAB_NEW = 1;
    private int TAB_FOLLOWER = 2;
    private int TAB_MY_POST = 3;
    private BuzzFragment mBuzzFrg;
    private FollowerBuzzListFragment mFavouritesFrg;
    private AllBuzzListFragment mLocalFrg;
    private NewBuzzListFragment mNewFrg;
    private MyPostBuzzListFragment mMineFrg;

    public BuzzPagerAdapter(final FragmentManager fm, final BuzzFragment buzzFragment) {
        super(fm);
        mBuzzFrg = buzzFragment;
        // This runs before the fragments are created and fixes the titles and tab indices for the
        // adapter's life.
        setPositionTab(UserPreferences.getInstance().getUserType());
        mNewFrg = new NewBuzzListFragment();
        mLocalFrg = new AllBuzzListFragment();
        mFavouritesFrg = new FollowerBuzzListFragment();
        mFavouritesFrg.setBuzzFragTabCallBack(this);
        mMineFrg = new MyPostBuzzListFragment();
    }

    private void setPositionTab(int userType) {
        if (userType == 1) { //account PPT
            tabTitles = new String[]{BaseApp.get().getString(R.string.common_all), BaseApp.get().getString(R.string.title_new),
                    BaseApp.get().getString(R.string.following), BaseApp.get().getString(R.string.my_posts)};
            TAB_ALL = 0;
            TAB_NEW = 1;
            TAB_FOLLOWER = 2;
            TAB_MY_POST = 3;
        } else {    //account free
            tabTitles = new String[]{BaseApp.get().getString(R.string.common_all), BaseApp.get().getString(R.string.following), BaseApp.get().getString(R.string.my_posts)};
            TAB_ALL = 0;
            // TAB_NEW keeps its default of 1, the same index as TAB_FOLLOWER; the user type 0
            // branch of getItem never consults TAB_NEW.
            TAB_FOLLOWER = 1;
            TAB_MY_POST = 2;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The user type is read again on every call. Positions outside the known indices fall back
        // to the all list for type 0 and to the new list otherwise. Example: for type 1, position
        // 2 matches TAB_FOLLOWER and returns the following fragment.
        if (UserPreferences.getInstance().getUserType() == 0) {
            if (position == TAB_ALL) {
                return mLocalFrg;
            } else if (position == TAB_FOLLOWER) {
                return mFavouritesFrg;
            } else if (position == TAB_MY_POST) {
                return mMineFrg;
            }
            return mLocalFrg;
        } else {
            if (position == TAB_NEW) {
            return mNewFrg;
            } else if (position == TAB_ALL) {
                return mLocalFrg;
            } else if (position == TAB_FOLLOWER) {
                return mFavouritesFrg;
            } else if (position == TAB_MY_POST) {
                return mMineFrg;
            }
            return mNewFrg;
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public void returnToLocalTab(String buzzID) {
        // This acts only while the following tab is current. The tab switch is posted 500 ms later
        // on a Handler bound to the calling thread's looper, so it runs after refreshLocalBuzz has
        // started the reload, and it smooth-scrolls the pager to TAB_ALL.
        if ("Buzz_Favorites".equals(mBuzzFrg.getCurrentTab())) {
            refreshLocalBuzz();
            if (UserPreferences.getInstance().getUserType() == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBuzzFrg.setCurrentTab("Local");
                        // For type 0, the All tab holds the local list in the three-tab layout.
                        mBuzzFrg.getViewPager().setCurrentItem(TAB_ALL, true);
                    }
                }, 500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBuzzFrg.setCurrentTab("New");
                        mBuzzFrg.getViewPager().setCurrentItem(TAB_ALL, true);
                    }
                }, 500);
            }
        }
    }

    private void refreshLocalBuzz() {
        BaseBuzzListFragment frg ;
        if (UserPreferences.getInstance().getUserType() == 0) {
            // instantiateItem returns the fragment the pager already holds for that position, or
            // adds the one from getItem. Its data is then cleared and requested again from
            // getBuzzFirstSkip, taking getBuzzTake items.
            frg = (BaseBuzzListFragment) instantiateItem(mBuzzFrg.getViewPager(), TAB_ALL);
        } else {
            frg = (BaseBuzzListFragment) instantiateItem(mBuzzFrg.getViewPager(), TAB_ALL);
        }
        frg.getBuzzListAdapter().clearAllData();
        frg.startRequestServer(frg.getBuzzFirstSkip(), frg.getBuzzTake());
    }
}
