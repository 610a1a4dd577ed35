/*
 * Pages a list of people from the server into a swipe-to-refresh recycler and starts voice or
 * video calls from its rows; subclasses supply the request parameters, the load-more parsing and
 * the completion callbacks. Each request runs under a loader id: parseResponse builds the typed
 * response for that id, and receiveResponse destroys the loader and routes the response to its
 * handler. Paging uses the adapter as its offset, so the next skip is the adapter's current item
 * count. A call goes from a basic-info request, through an age check, to a check-call request
 * whose result code picks a dialog or a coin purchase screen.
 */
package us.dalsano.chat.ui.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.CheckCallRequest;
import us.dalsano.chat.connection.request.GetBasicInfoRequest;
import us.dalsano.chat.connection.request.GetHistoryNumberRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.connection.response.CheckCallResponse;
import us.dalsano.chat.connection.response.ConnectionResponse;
import us.dalsano.chat.connection.response.GetBasicInfoResponse;
import us.dalsano.chat.custom_view.AppScrollListener;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.entity.PeopleConnection;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.BasePeopleListAdapter;
import us.dalsano.chat.ui.HistoryFragment;
import us.dalsano.chat.ui.customeview.NotEnoughPointDialog;
import us.dalsano.chat.ui.customeview.VerifiedAgeDialog;
import us.dalsano.chat.ui.point.BuyPointDialogActivity;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Base class for all list of people: Friend, Favorite, Footprint, who check me,...
 */
public abstract class BasePeopleListFragment extends BaseFragment implements ResponseReceiver {

    protected static final String TAG = "CommonFragment";

    //specify that is common call or random call?
    public int mCurrentCallType = 2;
    /**
     * Each id selects both the parser in parseResponse and the handler in receiveResponse, so a
     * new request type needs a branch in both. LOAD_MORE responses are parsed by the subclass and
     * then reach the default case of receiveResponse.
     */
    private static final int LOADER_ID_LOAD_PEOPLE_LIST = 100;
    private static final int LOADER_ID_LOAD_MORE = 101;
    private static final int LOADER_ID_CHECK_CALL_VIDEO = 102;
    private static final int LOADER_ID_CHECK_CALL_VOICE = 103;
    private static final int LOADER_ID_BASIC_USER_INFO_CALL = 104;
    private static final int LOADER_ID_LOAD_ATTENDTION = 105;

    /**
     * Application context, taken in onAttach; used for the lazily built loading TextView and for
     * parsing basic-info responses.
     */
    protected Context mAppContext;
    /**
     * Created only when null, so the loaded rows survive the view being rebuilt while the fragment
     * instance lives.
     */
    protected BasePeopleListAdapter mConnectionCommonAdapter;

    private RecyclerSwipeRefreshView recyclerSwipeRefresh;
    private View mEmptyDataView;
    /**
     * Page size, read from resources in onCreate and used as take for the first page, for refresh
     * and for load-more.
     */
    private int mTake;

    /**
     * Set when a page returns at least one person and cleared when load-more starts. This allows
     * only one load-more request at a time and stops paging after an empty page.
     */
    private boolean isAllowLoadMore;
    //kind of tab
    public ListType mListType = ListType.NONE;

    private ConnectionFragment.OnChangeItem mOnChangeItem;
    private HistoryFragment.OnFootprintUpdateItem mOnFootprintUpdateItem;

    public void setOnChangeItem(ConnectionFragment.OnChangeItem onChangeItem) {
        this.mOnChangeItem = onChangeItem;
    }

    public ConnectionFragment.OnChangeItem getOnChangeItem() {
        return mOnChangeItem;
    }

    public HistoryFragment.OnFootprintUpdateItem getOnFootprintUpdateItem() {
        return mOnFootprintUpdateItem;
    }

    public void setOnFootprintUpdateItem(HistoryFragment.OnFootprintUpdateItem onFootprintUpdateItem) {
        this.mOnFootprintUpdateItem = onFootprintUpdateItem;
    }

    public enum ListType {
        NONE,
        WHO_CHECKS_OUT_ME,
        WHO_FAVORITES_ME,
        MY_FAVORITE_LIST,
        MY_FRIENDS_LIST,
        FRIENDS_OF_MY_FRIEND,
        MY_FOOTPRINTS,
        SECRET_PICS
    }

    /**
     * Marks that the next people-list response replaces the rows. The old rows stay visible until
     * that response arrives.
     */
    private boolean isRefresh;
    private TextView mTextViewEmpty;
    /**
     * Offset of the first page. It stays 0 here, so refresh always reloads from the top.
     */
    private int mFirstSkip = 0;
    private int titleNumber = 0;
    /**
     * Call status of the selected user, copied from the last basic-info response and read by
     * handleCheckCall to decide which dialog to show.
     */
    private boolean isVoiceCallWaiting = false;
    private boolean isVideoCallWaiting = false;
    private boolean isCalling = false;
    private String currentUserId = "";

    /**
     * Must be set before restartRequestBasicUserInfo, which reads its user id without a null
     * check.
     */
    public CallUserInfo callUserInfo;
    private ProgressDialog progressDialog;
    /**
     * Default row-click action opens the user's profile. The field is public so a container can
     * swap in another action.
     */
    public BasePeopleListFragment.OnUserClickListener mOnUserClickListener = new BasePeopleListFragment.OnUserClickListener() {

        @Override
        public void onUserClick(String userId) {
            replaceFragment(MyProfileFragment.newInstance(userId), "user_profile");
        }
    };

    @Override
    protected boolean hasImageFetcher() {
        return true;
    }

    public interface OnUserClickListener {
        void onUserClick(String userId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values are read once here; a user change while this fragment lives is not picked
        // up.
        mTake = getResources().getInteger(R.integer.take_people_list);
        currentUserId = UserPreferences.getInstance().getUserId();
    }

    /**
     * return request params for load people list
     */
    protected abstract RequestParams getRequestParams(int take, int skip);

    /**
     * return request params for load more people list
     */
    protected abstract RequestParams getRequestParamsLoadMore();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_common, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmptyDataView = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_connection_common_empty, null);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set on the recycler each time, because the recycler is new after every
        // view rebuild.
        if (mConnectionCommonAdapter == null) {
            mConnectionCommonAdapter = new BasePeopleListAdapter(getActivity(), this);
        }
        recyclerSwipeRefresh.setAdapter(mConnectionCommonAdapter);

        // Loads only when the adapter is empty, so returning to this screen with rows already
        // loaded sends no request.
        if (mConnectionCommonAdapter.getItemCount() <= 0) {

            startRequestServer(LOADER_ID_LOAD_PEOPLE_LIST, mFirstSkip, mTake);
        }
    }

    /**
     * The arguments come in as (skip, take) but the abstract getRequestParams takes (take, skip);
     * the swap is done here.
     */
    private void startRequestServer(int loaderID, int skip, int take) {
        RequestParams requestParams = getRequestParams(take, skip);
        restartRequestServer(loaderID, requestParams);
        showLoading();
    }

    private void requestGetAttention() {
        restartRequestServer(LOADER_ID_LOAD_ATTENDTION, new GetHistoryNumberRequest(UserPreferences.getInstance().getToken()));
    }


    private void initView(View view) {
        recyclerSwipeRefresh = (RecyclerSwipeRefreshView) view.findViewById(R.id.recycler_swipe);
        // Swipe-down goes to the public onRefresh, so a pull and a programmatic refresh follow the
        // same path.
        recyclerSwipeRefresh.addOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BasePeopleListFragment.this.onRefresh();
            }
        });

        recyclerSwipeRefresh.addOnScrollListener(new AppScrollListener() {
            @Override
            public void onLoadMore() {
                // The next skip is the number of rows already shown. For example, with a take of
                // 20 and one full page loaded, this asks for skip 20, take 20. The response goes
                // through the people-list loader and appends.
                if (isAllowLoadMore) {
                    isAllowLoadMore = false;

                    startRequestServer(LOADER_ID_LOAD_PEOPLE_LIST, mConnectionCommonAdapter.getItemCount(), mTake);
                }
                // Hides the loading label while the next page is fetched.
                if (mTextViewEmpty != null) {
                    mTextViewEmpty.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrollState(int scrollState) {
                super.onScrollState(scrollState);

                // Image decoding pauses during flings and drags and resumes once scrolling is
                // idle, which keeps scrolling smooth.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    getImageFetcher().setPauseWork(false);
                } else {
                    getImageFetcher().setPauseWork(true);
                }
            }
        });

    }


    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    /**
     * Builds the loading label once and reuses it, making it visible on each call.
     */
    protected View getEmptyViewForLoading() {
        if (mTextViewEmpty == null) {
            mTextViewEmpty = new TextView(mAppContext);
            mTextViewEmpty.setText(R.string.common_loading);
            mTextViewEmpty.setTextColor(Color.BLACK);
            mTextViewEmpty.setGravity(Gravity.CENTER);
        }
        mTextViewEmpty.setVisibility(View.VISIBLE);
        return mTextViewEmpty;
    }

    /**
     * Hides the loading label and returns the view inflated in onViewCreated, so it is null if
     * called before the view exists.
     */
    protected View getEmptyViewWhenEmptyData() {
        if (mTextViewEmpty != null) {
            mTextViewEmpty.setVisibility(View.GONE);
        }
        return mEmptyDataView;
    }

    protected abstract String getHeaderListView();

    /**
     * First step of a call. On response, handlerCheckRequestCall copies the profile fields and may
     * go on to the check-call request.
     */
    public void restartRequestBasicUserInfo() {
        String token = UserPreferences.getInstance().getToken();
        RequestParams requestParams = new GetBasicInfoRequest(token, callUserInfo.getUserId());
        restartRequestServer(LOADER_ID_BASIC_USER_INFO_CALL, requestParams);
    }

    /**
     * Acts only on code 0. It copies the profile, refreshes the row's call badges, and then either
     * shows the age-verification dialog and stops, or continues to checkCall. Both paths return
     * false.
     */
    private boolean handlerCheckRequestCall(final GetBasicInfoResponse getBasicInfoResponse) {
        if (getBasicInfoResponse.getCode() == 0) // success
        {
            callUserInfo.setAvatarId(getBasicInfoResponse.getAvatarId());
            callUserInfo.setAge(getBasicInfoResponse.getAge());
            callUserInfo.setRegion(getBasicInfoResponse.getRegion());
            callUserInfo.setJob(getBasicInfoResponse.getJob());
            callUserInfo.setAboutMe(getBasicInfoResponse.getAbt());
            // The status flags are stored for handleCheckCall, which runs after the next request
            // returns.
            isCalling = getBasicInfoResponse.isCalling();
            isVoiceCallWaiting = getBasicInfoResponse.isVoiceWaiting();
            isVideoCallWaiting = getBasicInfoResponse.isVideoWaiting();
            mConnectionCommonAdapter.updateStatusCall(getBasicInfoResponse.getUserId(), getBasicInfoResponse.isCalling(),
                    getBasicInfoResponse.isVoiceWaiting(), getBasicInfoResponse.isVideoWaiting());
            // An unverified user gets the dialog instead of a call. Confirming opens the
            // verification web page only when a navigation manager is present.
            if (!UserPreferences.getInstance().isVerifiedAge()) {
                Utility.showDialogVerifiedAge(getChildFragmentManager(), new VerifiedAgeDialog.VerifiedAgeListener() {

                    @Override
                    public void onVerifiedAge() {
                        //open webview verify age
                        if (mNavigationManager != null) {
                            WebViewFragment webViewFragment = WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_VERIFY_AGE);
                            mNavigationManager.replacePage(webViewFragment);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return false;
            }
            // Only a call type of 1 makes a video check. Any other value, including the default 2,
            // makes a voice check.
            checkCall(mCurrentCallType == 1);

        }
        return false;
    }

    /**
     * The loader id records whether this check was for video, because the check-call response
     * itself is parsed the same way for both. The request carries 1 for video and 2 for voice.
     */
    private void checkCall(boolean isVideoCall) {
        restartRequestServer(isVideoCall ? LOADER_ID_CHECK_CALL_VIDEO : LOADER_ID_CHECK_CALL_VOICE, new CheckCallRequest(UserPreferences
                .getInstance().getToken(), callUserInfo.getUserId(),
                isVideoCall ? 1 : 2, UserPreferences.getInstance().getUserId()));
    }

    /**
     * A null list leaves the adapter and the load-more flag unchanged. An empty list leaves the
     * flag false, which ends paging.
     */
    private void appendListPeople(ConnectionResponse connectionResponse) {

        if (connectionResponse.getListPeople() != null) {
            if (connectionResponse.getListPeople().size() > 0) {
                isAllowLoadMore = true;
            }
            int oldSize = mConnectionCommonAdapter.getItemCount();

            mConnectionCommonAdapter.appendList(connectionResponse.getListPeople());
            mConnectionCommonAdapter.notifyDataSetChanged();

            // onRefreshCompleted runs only when the append added no rows. It receives the
            // adapter's full list and its count.
            if (mConnectionCommonAdapter.getItemCount() - oldSize <= 0) {
                onRefreshCompleted(mConnectionCommonAdapter.getListPeople(), mConnectionCommonAdapter.getItemCount());
            }
        }


    }

    /***
     * handle data load people
     */
    private void handleListPeople(ConnectionResponse connectionResponse) {
        // Any non-zero code drops the page. A refresh has already cleared the rows in
        // receiveResponse, so the list stays empty.
        if (connectionResponse.getCode() != 0) {
            return;
        }
        appendListPeople(connectionResponse);
    }

    /**
     * Code 0 saves the call-notice settings and then shows a busy dialog if the callee is on a
     * call. Otherwise it opens the call-request dialog unless that call type is already waiting.
     * Code 70 opens a coin purchase screen for the caller. Code 71 tells the caller that the
     * callee lacks coins. Other codes do nothing.
     */
    private void handleCheckCall(boolean isVideo, CheckCallResponse checkCallResponse) {
        int result = checkCallResponse.getCode();
        if (result == 0) {
            boolean isShowDialog = checkCallResponse.needShowDialog();
            int timeToShowDialog = checkCallResponse.timeToShowDialog();
            //save value to preference
            UserPreferences.getInstance().updateCallNotiInfo(isShowDialog, timeToShowDialog);

            // The busy check comes first, so a busy callee gets the busy dialog whether the call
            // is video or voice.
            if (isCalling) {
                Utility.showDialogBusy(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming the busy dialog still sends the call request, using the
                        // current call type.
                        Utility.sendRequestCall(getActivity(), mCurrentCallType, currentUserId, callUserInfo.getUserId(), null);
                    }
                });
            } else if (isVideo) {
                if (!isVideoCallWaiting) {
                    Utility.showDialogRequestCall(getActivity(), mCurrentCallType, 2, currentUserId, callUserInfo.getUserName(), callUserInfo.getUserId(), null);
                }
            } else {
                if (!isVoiceCallWaiting) {
                    Utility.showDialogRequestCall(getActivity(), mCurrentCallType, 3, currentUserId, callUserInfo.getUserName(), callUserInfo.getUserId(), null);
                }
            }
        } else if (result == 70) {
            //request user is out of coin
            if (isVideo) {
                // User type 0 gets the purchase web page; other types get the purchase dialog
                // activity with a code for video (3) or voice (2).
                if (UserPreferences.getInstance().getUserType() == 0) {
                    //open webview buy coin page
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_BUY_PONIT);
                    mNavigationManager.replacePage(webViewFragment);
                } else {
                    BuyPointDialogActivity.newInstance(getActivity(), 3);
                }
            } else {
                if (UserPreferences.getInstance().getUserType() == 0) {
                    //open webview buy coin page
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_BUY_PONIT);
                    mNavigationManager.replacePage(webViewFragment);
                } else {
                    BuyPointDialogActivity.newInstance(getActivity(), 2);
                }
            }
        } else if (result == 71) {
            //callee is out of coin
            NotEnoughPointDialog.showForCallRecever(getActivity());
        }
    }

    @Override
    public void startRequest(int loaderId) {
        if (recyclerSwipeRefresh != null) {
            // The empty-data view is taken off before each request, so it cannot stay on screen
            // over rows that arrive later.
            recyclerSwipeRefresh.removeView(getEmptyViewWhenEmptyData());
        }
        // A new dialog is built for every request but shown only for call checks, so list loads
        // rely on the swipe spinner instead.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.waiting));
        switch (loaderId) {
            case LOADER_ID_CHECK_CALL_VIDEO:
            case LOADER_ID_CHECK_CALL_VOICE:
                progressDialog.show();

        }
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        LogUtils.e(TAG, "receiveResponse");
        // Dismissed before the null checks, so the waiting dialog closes even when the response is
        // dropped.
        if (progressDialog != null) progressDialog.dismiss();
        // A detached fragment or an id with no parser gives nothing to handle. In that case the
        // loader is left in place and the spinner keeps running.
        if (getActivity() == null || response == null) {
            return;
        }
        hideLoading();

        int loaderId = loader.getId();
        // The loader is destroyed once its result is taken, so the next request under the same id
        // starts fresh rather than redelivering this result.
        getLoaderManager().destroyLoader(loaderId);
        switch (loaderId) {
            case LOADER_ID_LOAD_PEOPLE_LIST:
                //remove old data
                if (isRefresh && mConnectionCommonAdapter != null) {
                    // Clearing happens just before the new first page is appended, so a refresh
                    // swaps the rows in one step.
                    isRefresh = false;

                    mConnectionCommonAdapter.clearAllData();
                }

                handleListPeople((ConnectionResponse) response);
                break;
            case LOADER_ID_BASIC_USER_INFO_CALL:
                handlerCheckRequestCall((GetBasicInfoResponse) response);
                break;
            case LOADER_ID_CHECK_CALL_VIDEO:
                handleCheckCall(true, (CheckCallResponse) response);
                break;
            case LOADER_ID_CHECK_CALL_VOICE:
                handleCheckCall(false, (CheckCallResponse) response);
                break;
            default:
                break;
        }
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData data, int requestType) {
        // Ids without a branch here return null, and receiveResponse ignores a null response.
        Response resultResponse = null;

        if (loaderID == LOADER_ID_LOAD_PEOPLE_LIST) {
            resultResponse = new ConnectionResponse(data);
        } else if (loaderID == LOADER_ID_LOAD_MORE) {
            resultResponse = loadMoreResponse(data);
        } else if (loaderID == LOADER_ID_CHECK_CALL_VIDEO || loaderID == LOADER_ID_CHECK_CALL_VOICE) {
            resultResponse = new CheckCallResponse(data);
        } else if (loaderID == LOADER_ID_BASIC_USER_INFO_CALL) {
            resultResponse = new GetBasicInfoResponse(mAppContext, data);
        }

        return resultResponse;
    }

    /**
     * Only stores the count; subclasses override this to show it.
     */
    protected void updateTitle(int titleNumber) {
        // TODO override this method for update number of items in people list
        this.titleNumber = titleNumber;
    }

    protected abstract void onRefreshCompleted(List<PeopleConnection> peopleConnections, int totalPeople);

    protected abstract void onRemoveItem();

    protected abstract Response loadMoreResponse(ResponseData data);

    /**
     * Swipe to refresh data
     */
    public void onRefresh() {
        // Also requests the attention count and, when the subclass gives load-more parameters,
        // fires that request. Its response is parsed by loadMoreResponse.
        isRefresh = true;
        showLoading();
        startRequestServer(LOADER_ID_LOAD_PEOPLE_LIST, mFirstSkip, mTake);
        requestGetAttention();
        if (mTextViewEmpty != null) {
            mTextViewEmpty.setVisibility(View.VISIBLE);
            getEmptyViewWhenEmptyData().setVisibility(View.GONE);
        }
        // getRequestParamsLoadMore is called once for the check and again for the request, so it
        // should return equivalent parameters both times.
        if (getRequestParamsLoadMore() != null) {
            restartRequestServer(LOADER_ID_LOAD_MORE, getRequestParamsLoadMore());
        }
    }

    private void showLoading() {

        // The isRefreshing checks avoid restarting the spinner during a pull and avoid stopping it
        // when it is already idle.
        if (recyclerSwipeRefresh != null && !recyclerSwipeRefresh.isRefreshing()) {

            recyclerSwipeRefresh.setRefreshing(true);
        }
    }

    private void hideLoading() {
        if (recyclerSwipeRefresh != null && recyclerSwipeRefresh.isRefreshing()) {
            recyclerSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes a waiting dialog that is still open when the screen stops, so it does not outlive
        // the visible fragment.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
