/*
 * Hosts a two-page pager of follower and following lists and writes each list's count into its tab
 * title. Arguments given to newInstance are read in onCreateView to set the back flag and the
 * starting page. onActivityCreated then sends a count request through a loader, attaches the pager
 * adapter and links the action bar's tab layout to the pager. parseResponse turns the loader data
 * into a GetNumberResponse. receiveResponse checks the result code, then saves both counts to
 * UserPreferences and updates the tab titles. The fragment is registered on EventBus from onCreate
 * to onDestroy, and a RefreshEvent posted in that time sends the count request again.
 */
package us.dalsano.chat.ui.connection;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.GetFollowNumberRequest;
import us.dalsano.chat.connection.response.GetNumberResponse;
import us.dalsano.chat.event.RefreshEvent;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.customeview.NavigationBar;
import us.dalsano.chat.util.preferece.UserPreferences;

public class FollowPageFragment extends BaseFragment implements NavigationBar.OnNavigationClickListener, ResponseReceiver {
    private static final String KEY_CURRENT_TAB_INDEX = "CURRENT_TAB_INDEX";
    private static final String IS_NAVIGATION_BACK = "is_back";
    private static final String FOCUS_TAB_INDEX = "focus_tab_index";
    private static final String KEY_IS_NAVIGATION_BACK = "IS_NAVIGATION_BACK";
    /**
     * This ID links requestGetFollowNum to parseResponse; both must use the same value for the
     * result to be parsed.
     */
    private static final int LOADER_ID_LOAD_ATTENTION = 100;
    private Bundle mInstanceState;
    private int mCurrentIndexTab = 0;
    private String mTabIdFocus;
    private ViewPager viewPager;
    private boolean isForeground = true;
    private FollowPagerAdapter followPagerAdapter;
    private boolean mIsNavigationBack;

    /**
     * Bundles the current tab index and back flag; onDestroyView stores the result in
     * mInstanceState.
     */
    public Bundle saveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_TAB_INDEX, mCurrentIndexTab);
        bundle.putBoolean(KEY_IS_NAVIGATION_BACK, mIsNavigationBack);
        return bundle;
    }

    /**
     * @param isNavigationBack is back
     * @param focusTabIndex    focus on tab
     */
    public static FollowPageFragment newInstance(boolean isNavigationBack, int focusTabIndex) {

        // onCreateView reads these arguments back, and focusTabIndex becomes the page shown first.
        FollowPageFragment fragment = new FollowPageFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_NAVIGATION_BACK, isNavigationBack);
        bundle.putInt(FOCUS_TAB_INDEX, focusTabIndex);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if an object registers twice, so registration happens only when the
        // fragment is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isForeground = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_page, container, false);
        viewPager = view.findViewById(R.id.view_pager);

        // Without arguments the defaults stay: page 0 and no back navigation.
        if (getArguments() != null) {
            mIsNavigationBack = getArguments().getBoolean(IS_NAVIGATION_BACK);
            mCurrentIndexTab = getArguments().getInt(FOCUS_TAB_INDEX, 0);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request goes out before the adapter exists, but its titles are only written through
        // the action bar's tab layout. Any failure in that write is caught in
        // handleGetNumberResponse.
        requestGetFollowNum();
        followPagerAdapter = new FollowPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(followPagerAdapter);
        // The page is selected after the adapter is set, because a pager without an adapter
        // ignores setCurrentItem.
        viewPager.setCurrentItem(mCurrentIndexTab);
        mActionBar.setTabLayout(viewPager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB_INDEX, mCurrentIndexTab);
        outState.putBoolean("IS_NAVIGATION_BACK", mIsNavigationBack);
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mInstanceState = saveInstanceState();
        isForeground = false;
    }

    @Override
    public void onNavigationLeftClick(View view) {
        super.onNavigationLeftClick(view);
    }

    @Override
    public void onNavigationRightClick(View view) {

    }

    private void requestGetFollowNum() {
        // Every call, including each refresh, sends the stored user token and reuses the same
        // loader ID.
        restartRequestServer(LOADER_ID_LOAD_ATTENTION, new GetFollowNumberRequest(UserPreferences.getInstance().getToken()));
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        if (getActivity() != null) {
            // The loader is destroyed before the code check, so this happens on both the error
            // path and the success path.
            getLoaderManager().destroyLoader(loader.getId());
            // Only codes 0 and 70 go on. Any other code, for example 5, shows an error dialog and
            // leaves the saved counts and tab titles unchanged.
            if ((response.getCode() != 0) && (response.getCode() != 70)) {
                ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
                return;
            }
            if (response instanceof GetNumberResponse) {
                handleGetNumberResponse((GetNumberResponse) response);
            }
        }
    }

    @Override
    public void startRequest(int loaderId) {

    }

    @Override
    public Response parseResponse(int loaderID, ResponseData data, int requestType) {
        // Loader IDs other than the count loader produce no response object.
        if (loaderID == LOADER_ID_LOAD_ATTENTION) {
            return new GetNumberResponse(data);
        }
        return null;
    }

    public void handleGetNumberResponse(final GetNumberResponse response) {
        // fvt_num is stored as the follower count and fav_num as the following count.
        final int followerCount = response.getFvt_num();
        final int followingCount = response.getFav_num();

        UserPreferences.getInstance().saveNumberFavoritedMe(followerCount);
        UserPreferences.getInstance().saveNumberFavorite(followingCount);

        //Update new key number
        try {
            final TabLayout tabLayout = mActionBar.getTabLayout();
            // Tab 1 shows the following count and tab 0 the follower count. A count of 0 passes an
            // empty string into the title format, while 12 passes "12".
            tabLayout.getTabAt(1).setText(getString(R.string.follow_title, followingCount > 0 ? String.valueOf(followingCount) : ""));
            tabLayout.getTabAt(0).setText(getString(R.string.follower_title, followerCount > 0 ? String.valueOf(followerCount) : ""));
        } catch (Exception e) {
            android.util.Log.e("error", "error: " + e.getMessage());
        }
    }

    @Subscribe
    public void onEvent(RefreshEvent refreshEvent) {
        if (refreshEvent != null) {
            // Each non-null event sends a fresh count request, but the lists themselves are not
            // refreshed here.
            requestGetFollowNum();
        }
    }

    public void switchTab(int tab) {
        // Needs onCreateView to have run first, because viewPager is only assigned there.
        viewPager.setCurrentItem(tab);
    }

    public void refreshList() {
        // Looks up the fragment for the visible page through the adapter and refreshes it only if
        // it is one of the two list types. Any other page type is left untouched.
        Fragment tab = (Fragment) followPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (tab instanceof FollowerFragment) {
            FollowerFragment followerFragment = (FollowerFragment) tab;
            followerFragment.onRefresh();
        } else if (tab instanceof FollowingFragment) {
            FollowingFragment followingFragment = (FollowingFragment) tab;
            followingFragment.onRefresh();
        }


    }
}
