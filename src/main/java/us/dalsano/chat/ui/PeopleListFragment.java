/*
 * Shows a grid of people for one tab and pages through them from the server via numbered loaders.
 * initData and refreshList start the requests: banner fetch, an optional stored-key refresh, and a
 * meet-people page built from the shared search settings. receiveResponse routes each result by
 * type; people pages are trimmed to whole grid rows, appended to the adapter, and on tab 8 get
 * banners inserted. The flags isAllowLoadMore, isRestartMeetPeople and counter are shared between
 * the scroll callback, the request builders and the response handler, so each page request is
 * followed by one response that re-enables paging.
 */
package us.dalsano.chat.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.GetAmazonKeyRequest;
import us.dalsano.chat.connection.request.ListBannerRequest;
import us.dalsano.chat.connection.request.MeetPeopleRequest;
import us.dalsano.chat.connection.response.GetAmazonKeyResponse;
import us.dalsano.chat.connection.response.ListBannerResponse;
import us.dalsano.chat.connection.response.MeetPeopleResponse;
import us.dalsano.chat.connection.response.MeetPeopleSettingResponse;
import us.dalsano.chat.custom_view.AppScrollListener;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.entity.Banner;
import us.dalsano.chat.entity.MeetPeople;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.mission.timeless_mission.TimelessMissionsFragment;
import us.dalsano.chat.ui.settings.MeetPeopleSetting;
import us.dalsano.chat.util.preferece.LocationPreferences;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Fragment that receives loader results through ResponseReceiver; the three loader ids below
 * select which Response subclass parseResponse builds.
 */
public class PeopleListFragment extends BaseFragment implements ResponseReceiver {

    public static final String ARG_TYPE_TAB = "TYPE_TAB";
    private static final int LOADER_MEET_PEOPLE = 0;
    private static final int LOADER_GET_BANNER_TOP = 1;
    private static final int LOADER_GET_AMAZON_KEY = 2;

    private PeopleListAdapter mPeopleListAdapter;

    private RecyclerSwipeRefreshView rvPeople;

    /**
     * Set by restartRequestListPeople and cleared only by a successful people response, so after a
     * failed restart the next successful page still clears the list first.
     */
    private boolean isRestartMeetPeople = false;
    /**
     * Copied from each successful people response; this class never reads it.
     */
    public boolean isMoreAvailable = true;

    /**
     * Gate for scroll paging: cleared when a load-more starts and set again by any people
     * response, so only one page request is in flight from scrolling.
     */
    private boolean isAllowLoadMore;
    private OnRefreshListener onRefreshListener;

    private LinearLayout llEmptyPeopleList;
    private ImageView ivEmpty;
    private TextView tvEmpty, tvDiscoverUser;

    /**
     * Tab type used both as the request filter and to pick the empty-list text; 7 stays in force
     * when no argument is given.
     */
    private int mTabType = 7;

    private List<MeetPeople> peopleList = new ArrayList<>();

    /**
     * mTake is the page size from resources; mDuplicateSkip adds whole pages to the load-more
     * offset and is reset to zero on every restart.
     */
    private int mTake, mDuplicateSkip;

    /**
     * When set, load-more offsets come from counter rather than from the adapter count.
     */
    private boolean isLoadMoreGhostMode;
    /**
     * Page counter for that mode: starts at 1, is incremented before each scroll load and reset to
     * 1 by refreshList.
     */
    private int counter = 1;
    /**
     * Top banners, first read from the cached JSON preference and replaced by the server list once
     * it arrives.
     */
    private ArrayList<Banner> banners;

    public static PeopleListFragment newInstance(int type) {
        final PeopleListFragment fragment = new PeopleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE_TAB, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the one-argument factory but also registers a listener that is told before each
     * pull-to-refresh.
     */
    public static PeopleListFragment newInstance(int type, OnRefreshListener onRefreshListener) {
        final PeopleListFragment fragment = new PeopleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE_TAB, type);
        fragment.setArguments(bundle);
        fragment.setOnRefreshListener(onRefreshListener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any request is built, because both buildMeetPeopleRequest and loadMoreData
        // divide pages by this value.
        mTake = getResources().getInteger(R.integer.take_meetpeople);
        if (getArguments() != null && getArguments().containsKey(ARG_TYPE_TAB)) {
            mTabType = getArguments().getInt(ARG_TYPE_TAB);
        }
        String bannerTopStr = Preferences.getInstance().getBannerTop();
        Type type = new TypeToken<ArrayList<Banner>>() {
        }.getType();
        // Gson returns null for a null string, so banners may stay null until the banner request
        // succeeds; the insertion step checks for that.
        banners = new Gson().fromJson(bannerTopStr, type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_people_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    /**
     * Called for every loader, so the banner and key requests also show the refresh spinner.
     */
    @Override
    public void startRequest(int loaderId) {
        showLoading();
    }

    /**
     * Any other loader id yields null, which receiveResponse treats as a failure and ignores.
     */
    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        if (loaderId == LOADER_MEET_PEOPLE) {
            return new MeetPeopleResponse(data);
        } else if (loaderId == LOADER_GET_BANNER_TOP) {
            return new ListBannerResponse(data);
        } else if (loaderId == LOADER_GET_AMAZON_KEY) {
            return new GetAmazonKeyResponse(data);
        }
        return null;
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Results can arrive after the fragment is detached; touching views or resources then
        // would fail.
        if (getActivity() == null) {
            return;
        }
        // Only a failed people request needs cleanup: the spinner is hidden and paging re-enabled
        // so the user can scroll to retry. Failed banner or key requests are dropped silently.
        if ((response == null || response.getCode() != 0) && loader.getId() == LOADER_MEET_PEOPLE) {
            hideLoading();
            isAllowLoadMore = true;
        }
        if (response == null) {
            return;
        }
        switch (response.getCode()) {
            case 0:
                if (response instanceof ListBannerResponse) {
                    ListBannerResponse listBannerResponse = (ListBannerResponse) response;
                    if (listBannerResponse.getBanners() != null) {
                        banners = listBannerResponse.getBanners();
                    }
                } else if (response instanceof GetAmazonKeyResponse) {
                    GetAmazonKeyResponse refreshKey = (GetAmazonKeyResponse) response;
                    // The new key is stored, with a fresh start time, only when both keys are
                    // present and they differ; the start time is what initData compares against
                    // its 30-minute limit.
                    if (refreshKey.getAws3_access_key() != null && UserPreferences.getInstance().getKeyAwsAccess() != null && !refreshKey.getAws3_access_key().equals(UserPreferences.getInstance().getKeyAwsAccess())) {
                        UserPreferences.getInstance().setKeyAwsAccess(refreshKey.getAws3_access_key());
                        UserPreferences.getInstance().setTimeStartKeyAws(System.currentTimeMillis());
                    }
                } else if (response instanceof MeetPeopleResponse) {
                    MeetPeopleResponse meetPeopleResponse = (MeetPeopleResponse) response;
                    hideLoading();
                    // An empty page stops further scroll loads until a refresh.
                    isAllowLoadMore = !meetPeopleResponse.getPeoples().isEmpty();
                    isLoadMoreGhostMode = UserPreferences.getInstance().getUserType() == 0;

                    // Cleared before appending so a restarted search replaces the list instead of
                    // adding to it.
                    if (isRestartMeetPeople) {
                        mPeopleListAdapter.clearAllData();
                    }

                    // The end-of-list toast appears only when items are already loaded; with
                    // nothing loaded the not-found message goes into a confirm dialog instead.
                    if (meetPeopleResponse.getPeoples().isEmpty()) {
                        if (mPeopleListAdapter.getItemCount() > 0) {
                            Toast.makeText(mAppContext, R.string.end_of_list, Toast.LENGTH_LONG).show();
                        } else {
                            String title = getString(R.string.meet_people);
                            String message = getResources().getString(R.string.meetpeople_not_found_by_search);
                            CustomConfirmDialog customConfirmDialog = new CustomConfirmDialog(getActivity(), title, message, true);
                            customConfirmDialog.setOnButtonClick(new CustomConfirmDialog.OnButtonClickListener() {
                                @Override
                                public void onYesClick() {
                                    MeetPeopleSetting.getInstance(mAppContext).getResponse();
                                }
                            });
                        }
                    }

                    isMoreAvailable = meetPeopleResponse.isMoreAvaiable();

                    List<MeetPeople> pagePeople = meetPeopleResponse.getPeoples();
                    int total = pagePeople.size();
                    // When the page outgrows the adapter by at least a page, trailing items are
                    // dropped so the grid ends on a full row. Example: 43 people, empty adapter,
                    // mTake 20, span 3: 43 % 3 = 1, so one item is removed, leaving 42.
                    if (total - mPeopleListAdapter.getItemCount() >= mTake) {
                        int remainder = total % rvPeople.getGridSpan();
                        for (int i = 0; i < remainder; i++) {
                            total = pagePeople.size();
                            if (total > 0)
                                pagePeople.remove(total - 1);
                        }
                    }

                    // Visibility follows this page alone, so an empty later page also shows the
                    // empty view.
                    int visibilityEmpty = pagePeople.isEmpty() ? View.VISIBLE : View.GONE;
                    // The image and discover text appear only on tab 7; the message below is
                    // online for 0, new for 1, all for 8 and favourite for every other type.
                    int visibilityIvEmpty = mTabType == 7 ? View.VISIBLE : View.GONE;

                    int idResourceEmpty;
                    if (mTabType == 0) {
                        idResourceEmpty = R.string.empty_people_list_online;
                    } else if (mTabType == 1) {
                        idResourceEmpty = R.string.empty_people_list_new;
                    } else if (mTabType == 8) {
                        idResourceEmpty = R.string.empty_people_list_all;
                    } else {
                        idResourceEmpty = R.string.empty_people_list_favorite;
                    }
                    llEmptyPeopleList.setVisibility(visibilityEmpty);
                    ivEmpty.setVisibility(visibilityIvEmpty);
                    tvEmpty.setText(getString(idResourceEmpty));
                    tvDiscoverUser.setVisibility(visibilityIvEmpty);

                    // Banners are then inserted into the returned list, so notifyDataSetChanged is
                    // called after the loop to redraw it.
                    peopleList = mPeopleListAdapter.appendList(pagePeople);
                    // Banners appear only on tab 8, once a banner list exists, and only while the
                    // stored review flag is false.
                    if (banners != null && mTabType == 8 && !UserPreferences.getInstance().getReviewTopBanner()) {
                        for (int i = 0; i < banners.size(); i++) {
                            Banner banner = banners.get(i);
                            int displayPosition = banner.getDisplayPosition();
                            // A banner is inserted only when its position is inside the current
                            // list and that slot is not already a banner.
                            // Banners are inserted in list order, so an earlier insert shifts the
                            // positions of later ones.
                            if (!peopleList.isEmpty() && peopleList.size() > displayPosition && !peopleList.get(displayPosition).isBanner()) {
                                peopleList.add(displayPosition, new MeetPeople(true, banner.getBannerId(), banner.getTitle(), banner.getImageId(), banner.getUrl(), banner.getBannerType()));
                            }
                        }
                        mPeopleListAdapter.notifyDataSetChanged();
                    }

                    // Checked after appending, so it is zero only when nothing has loaded since
                    // the last clear.
                    if (mPeopleListAdapter.getItemCount() == 0) {
                        getLoaderManager().destroyLoader(loader.getId());
                    }

                    // Scrolls to the top only after a restart, and resets the flag so later scroll
                    // pages append.
                    if (isRestartMeetPeople) {
                        if (mPeopleListAdapter.getItemCount() > 0) {
                            rvPeople.getRecyclerView().smoothScrollToPosition(0);
                        }
                        isRestartMeetPeople = false;
                    }
                }
                break;
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    private void initView(View coreView) {
        rvPeople = coreView.findViewById(R.id.grid_people_list);
        llEmptyPeopleList = coreView.findViewById(R.id.ll_empty_people_list);
        ivEmpty = coreView.findViewById(R.id.iv_empty);
        tvEmpty = coreView.findViewById(R.id.tv_empty);
        tvDiscoverUser = coreView.findViewById(R.id.tv_discover_user);

        // The external listener runs first, then the list reloads from offset 0.
        rvPeople.addOnRefreshListener(() -> {
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
            refreshList();
        });

        rvPeople.addOnScrollListener(new AppScrollListener() {
            @Override
            public void onLoadMore() {
                // The gate is cleared before the request, so repeated scroll callbacks start no
                // second request until a response arrives.
                if (isAllowLoadMore) {
                    isAllowLoadMore = false;
                    counter = counter + 1;
                    loadMoreData();
                }
            }
        });
    }

    /**
     * Runs on every view creation; the adapter is built once and reattached, so loaded items
     * survive view recreation.
     */
    public void initData() {
        long timeSt = UserPreferences.getInstance().getTimeStartKeyAws();
        long timeEd = System.currentTimeMillis();
        long duration = timeEd - timeSt;
        long timeCal = TimeUnit.MILLISECONDS.toMinutes(duration);

        // The key is refreshed only when 30 or more minutes have passed since its stored start
        // time; the banner request always goes out.
        if (timeCal >= 30) {
            requestRefreshAmazonKey();
        }
        requestBanner();

        if (mPeopleListAdapter == null) {
            mPeopleListAdapter = new PeopleListAdapter(getActivity(), peopleList, this);
        }
        rvPeople.setAdapter(mPeopleListAdapter);
        MeetPeopleSettingResponse settingResponse = MeetPeopleSetting
                .getInstance(mAppContext).getResponse();
        settingResponse.setFilter(mTabType);
        final MeetPeopleRequest request = buildMeetPeopleRequest(settingResponse, 0);
        if (request != null) {
            // The first people request is posted 300 ms later on a Handler bound to the calling
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestServer(LOADER_MEET_PEOPLE, request);
                }
            }, 300);
        }
    }

    private void requestBanner() {
        restartRequestServer(LOADER_GET_BANNER_TOP, new ListBannerRequest(UserPreferences.getInstance().getToken(), UserPreferences.getInstance().getUserType()));
    }

    private void requestRefreshAmazonKey() {
        restartRequestServer(LOADER_GET_AMAZON_KEY, new GetAmazonKeyRequest(UserPreferences.getInstance().getToken()));
    }

    /**
     * Builds one page request from the search settings, stored location and token; returns null
     * when no token is stored. Example with mTake 20, span 3: skip 0 gives take 40, 40 % 3 = 1, so
     * take becomes 42; then skip 42 gives (20 + 42) % 3 = 2, so take becomes 21.
     */
    private MeetPeopleRequest buildMeetPeopleRequest(MeetPeopleSettingResponse response, int skip) {
        String token = UserPreferences.getInstance().getToken();
        LocationPreferences pref = LocationPreferences.getInstance();
        double lon = pref.getLongtitude();
        double lat = pref.getLatitude();

        int sort = response.getSortType();
        int filter = response.getFilter();
        boolean isNew = response.isNewLogin();
        int lowerAge = response.getLowerAge();
        int upperAge = response.getUpperAge();
        int distance = response.getDistance();
        int[] region = response.getRegion();
        int gender = response.getGender();

        int take = mTake;
        int gridSpan = rvPeople.getGridSpan();

        // The first page loads twice the usual amount
        if (skip < 1) {
            take *= 2;
        }

        // Round up so the loaded items fill whole grid rows
        int remainder = (take + skip) % gridSpan;
        if (remainder != 0) {
            take = take + (gridSpan - remainder);
        }

        if (token != null) {
            return new MeetPeopleRequest(token, sort, filter, isNew, lowerAge, upperAge, lon, lat, distance,
                    region, gender, skip, take);
        }

        return null;
    }

    /**
     * Computes the next offset from what the adapter holds. Example: mTake 20, 42 items,
     * mDuplicateSkip 0: 42 % 20 = 2, so skip = 42 + 18 = 60; with 40 items the remainder is 0 and
     * skip is 40. In counter mode the first scroll load instead uses 20 × 2 = 40.
     */
    private void loadMoreData() {
        showLoading();

        int curCount = mPeopleListAdapter.getItemCount();
        int remainder = curCount % mTake;
        int skip;

        skip = remainder != 0 ? curCount + (mTake - remainder) + mDuplicateSkip * mTake : curCount;

        MeetPeopleSettingResponse settingResponse = MeetPeopleSetting
                .getInstance(mAppContext).getResponse();

        settingResponse.setFilter(mTabType);

        requestServerGetMoreData(LOADER_MEET_PEOPLE, buildMeetPeopleRequest(settingResponse, isLoadMoreGhostMode ? mTake * counter : skip), this);
    }

    /**
     * Restarts the people loader from offset 0 and marks the response to clear the adapter before
     * appending.
     */
    public void restartRequestListPeople() {
        mDuplicateSkip = 0;
        isRestartMeetPeople = true;
        MeetPeopleSettingResponse settingResponse = MeetPeopleSetting
                .getInstance(mAppContext).getResponse();
        settingResponse.setFilter(mTabType);
        MeetPeopleRequest request = buildMeetPeopleRequest(settingResponse, 0);
        if (request != null) {
            restartRequestServer(LOADER_MEET_PEOPLE, request);
        }
    }

    /**
     * Both helpers check the current state first, so repeated calls from several loaders do not
     * toggle the spinner.
     */
    private void showLoading() {
        if (!rvPeople.isRefreshing()) {
            rvPeople.setRefreshing(true);
        }
    }

    private void hideLoading() {
        if (rvPeople.isRefreshing()) {
            rvPeople.setRefreshing(false);
        }
    }

    /**
     * Resets the counter offset before restarting, so counter-mode paging begins again from its
     * first page.
     */
    public void refreshList() {
        counter = 1;
        requestBanner();
        restartRequestListPeople();
    }

    public void openTimelessMissionList(int type) {
        TimelessMissionsFragment fragment = TimelessMissionsFragment.newInstance(type);
        mNavigationManager.replacePage(fragment);
    }

    /**
     * Lets a host react to pull-to-refresh before this fragment reloads.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }
}
