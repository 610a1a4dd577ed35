/*
 * Base fragment for the buzz lists: it holds the list adapter, the timeline and post views and
 * their server requests, while subclasses supply the loader id, the page request parameters and
 * the refresh-completed hook. onCreate reads the page size and registers a
 * BaseBuzzListResponseReceiver that starts requests and parses responses. onViewCreated builds the
 * views and shows the spinner, and the later onActivityCreated creates the adapter, requests the
 * first page and attaches it. onStop records the item count, which onResume reloads after
 * setRefresh. Picking an image runs through a permission check, the media picker and
 * onActivityResult.
 */
package us.dalsano.chat.ui.buzz.list;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import ntq.lbs.mediapicker.MediaOptions;
import ntq.lbs.mediapicker.activities.DemoImageEntity;
import ntq.lbs.mediapicker.activities.MediaPickerActivity;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.AddBuzzRequest;
import us.dalsano.chat.connection.request.AddCommentRequest;
import us.dalsano.chat.connection.request.DemoImageRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.connection.response.DemoImageResponse;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.service.DataFetcherService;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.buzz.OnActionNoRefresh;
import us.dalsano.chat.ui.buzz.OnActionRefresh;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragTabCallBack;
import us.dalsano.chat.ui.buzz.list.adapter.BuzzListAdapter;
import us.dalsano.chat.ui.buzz.list.adapter.BuzzListAdapterRef;
import us.dalsano.chat.ui.buzz.list.gui.post.BuzzListPost;
import us.dalsano.chat.ui.buzz.list.gui.timeline.BuzzListGuiMain;
import us.dalsano.chat.ui.buzz.list.response.BaseBuzzListResponseReceiver;
import us.dalsano.chat.util.PermissionGrant;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * All functions of all BuzzLists
 */
public abstract class BaseBuzzListFragment extends BaseFragment implements ResponseReceiver {

    private OnActionNoRefresh mOnActionNoRefresh;
    private OnActionRefresh mOnActionRefresh;
    private BuzzFragTabCallBack mBuzzFragTabCallBack;
    private BuzzListAdapterRef mBuzzListAdapterRef;
    protected ListType mListType = ListType.LOCAL;
    private BuzzListGuiMain mBuzzListGuiMain;

    /**
     * Request code for the media picker, matched in onActivityResult; code 101 there is a separate
     * result that replaces the fragment.
     */
    private static final int BASE_BUZZ_REQUEST_CODE_GET_IMAGE = 100;

    private String newBuzzID;
    private String newBuzzIDFromFavorite;
    private String resumeBuzzID;
    private String mNewCommentID;
    /**
     * Page size, read from the take_buzzlist integer resource in onCreate and used for the first
     * load and for refreshing an empty list.
     */
    protected int mBuzzTake;
    /** Should always be 0 */
    private int mBuzzFirstSkip = 0;
    private boolean mShowCreateNewBuzzView = true;
    /**
     * Set by setRefresh and consumed by the next onResume, which then reloads the list instead of
     * only redrawing it.
     */
    private boolean isNeedToRefresh = false;
    /**
     * Stays -1 until the first onStop records the adapter's item count; refreshAdapterData does
     * nothing while it is -1.
     */
    private int mAdapterSize = -1;
    private BaseBuzzListResponseReceiver mResponseReceiver = new BaseBuzzListResponseReceiver(this);
    private BuzzListPost mBuzzListPost;

    private RelativeLayout statusRelative;
    private LinearLayout typeBuzzLinear;

    /**
     * Example image lists handed to the media picker, filled in responseDemoImage from loader ids
     * 8 and 9.
     */
    private ArrayList<DemoImageEntity> demoImageBad;
    private ArrayList<DemoImageEntity> demoImageGood;

    public abstract int getBuzzListLoaderId();

    public abstract void onRefreshCompleted();

    public enum ListType {
        LOCAL, FRIENDS, FAVORITES, USER
    }

    public boolean isAllowLoadMore = true;

    public OnActionNoRefresh getOnActionNoRefresh() {
        return mOnActionNoRefresh;
    }

    public OnActionRefresh getOnActionRefresh() {
        return mOnActionRefresh;
    }

    public BuzzFragTabCallBack getBuzzFragTabCallBack() {
        return mBuzzFragTabCallBack;
    }

    public void setBuzzFragTabCallBack(BuzzFragTabCallBack buzzFragTabCallBack) {
        this.mBuzzFragTabCallBack = buzzFragTabCallBack;
    }

    public String getResumeBuzzID() {
        return resumeBuzzID;
    }

    public void setResumeBuzzID(String resumeBuzzID) {
        this.resumeBuzzID = resumeBuzzID;
    }

    public ListType getListType() {
        return mListType;
    }

    public BuzzListAdapter getBuzzListAdapter() {
        return getBuzzListAdapterRef().getBuzzListAdapter();
    }

    public int getBuzzFirstSkip() {
        return mBuzzFirstSkip;
    }

    public int getBuzzTake() {
        return mBuzzTake;
    }

    public boolean getOpenLikeAndPostComment() {
        return mBuzzListPost.getOpenLikeAndPostComment();
    }

    public void setNewBuzzID(String newBuzzID) {
        this.newBuzzID = newBuzzID;
    }

    public String getNewBuzzID() {
        return newBuzzID;
    }

    public String getNewCommentID() {
        return mNewCommentID;
    }

    public void setNewCommentID(String newCommentID) {
        this.mNewCommentID = newCommentID;
    }

    public int getAdapterSize() {
        return mAdapterSize;
    }

    public void setAdapterSize(int adapterSize) {
        this.mAdapterSize = adapterSize;
    }

    public void showCreateNewBuzzView(boolean isShow) {
        mShowCreateNewBuzzView = isShow;
    }

    public BuzzListGuiMain getBuzzListGui() {
        return mBuzzListGuiMain;
    }

    public BuzzListPost getBuzzListPost() {
        return mBuzzListPost;
    }

    public BuzzListAdapterRef getBuzzListAdapterRef() {
        return mBuzzListAdapterRef;
    }

    public void setNewBuzzIDFromFavorite(String newBuzzIDFromFavorite) {
        this.newBuzzIDFromFavorite = newBuzzIDFromFavorite;
    }

    public String getNewBuzzIDFromFavorite() {
        return newBuzzIDFromFavorite;
    }

    @Override
    public void startRequest(int loaderId) {
        mResponseReceiver.startRequest(loaderId);
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return mResponseReceiver.parseResponse(loaderId, data,
                requestType);
    }

    /**
     * Loader id 5 carries new posts; restarting it drops any earlier post request under that id.
     */
    public void sendBuzzPost(AddBuzzRequest addPostRequest) {
        restartRequestServer(5, addPostRequest);
    }

    @Override
    public void restartRequestServer(int loaderID, RequestParams data) {
        // Destroying first drops any earlier loader under this id, so each call starts a new
        // request with the given parameters.
        getLoaderManager().destroyLoader(loaderID);
        super.restartRequestServer(loaderID, 1, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onActivityCreated, which requests the first page with this take.
        mBuzzTake = getResources().getInteger(R.integer.take_buzzlist);
        setUpServerRequestWith(mResponseReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the view exists and needs only the activity and the saved token; with no
        // activity attached nothing is requested.
        requestDirtyWord();

        return inflater.inflate(R.layout.item_content_buzz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        attachEvent();
    }

    private void initView(View view) {
        statusRelative = view.findViewById(R.id.real_layout);
        typeBuzzLinear = view.findViewById(R.id.typeBuzz);

        View createNewBuzz = view.findViewById(R.id.ll_buzz_list_create_new_buzz);

        // showCreateNewBuzzView takes effect only when called before the view is created; later
        // calls do not change the current view.
        if (!mShowCreateNewBuzzView) {
            createNewBuzz.setVisibility(View.GONE);
        }

        // Order matters: mBuzzListGuiMain must exist before showLoading, which reads its
        // pull-to-refresh view.
        mBuzzListGuiMain = new BuzzListGuiMain(view, this);
        mBuzzListPost = new BuzzListPost(view, this);
        showLoading();
    }

    private void requestDirtyWord() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final UserPreferences userPrefs = UserPreferences.getInstance();
        final String currentToken = userPrefs.getToken();
        DataFetcherService.startCheckSticker(activity, currentToken);
    }

    private void attachEvent() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mBuzzListGuiMain is already set; the adapter reference must
        // exist before onResume and onStop use it.
        mBuzzListAdapterRef = new BuzzListAdapterRef(this);
        // First page: skip 0 and take mBuzzTake, so a take of 20 loads items 0 to 19.
        startRequestServer(mBuzzFirstSkip, mBuzzTake);
        mBuzzListGuiMain.getBuzzListGuiBuzzList().setBuzzListAdapter(mBuzzListAdapterRef.getBuzzListAdapter());
    }

    protected abstract RequestParams getRequestParams(int take, int skip);

    public void startRequestServer(int skip, int take) {
        // Note the argument order: skip comes first here, but take comes first in
        // getRequestParams.
        restartRequestServer(getBuzzListLoaderId(), getRequestParams(take, skip));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both example image lists are requested again on every resume, and the new responses
        // replace the earlier lists.
        requestDemoImage();

        getBuzzListAdapterRef().getBuzzListAdapterRefCallbacks().setIsButtonEnable(true);
        // A pending refresh clears and reloads the data; otherwise the existing items are only
        // redrawn.
        if (isNeedToRefresh) {
            refreshAdapterData();
        } else {
            getBuzzListAdapterRef().getBuzzListAdapter().notifyDataSetChanged();
        }
    }

    private void refreshAdapterData() {
        // The flag is cleared even when no reload follows, so one setRefresh causes at most one
        // attempt.
        isNeedToRefresh = false;

        // -1 means onStop has never recorded a size, so the list is left as it is.
        if (mAdapterSize != -1) {
            getBuzzListAdapterRef().getBuzzListAdapter().clearAllData();
            // Take equals the old item count, e.g. 45 items shown means skip 0, take 45; an empty
            // list loads one page.
            startRequestServer(mBuzzFirstSkip, mAdapterSize > 0 ? mAdapterSize : mBuzzTake);
        }
    }

    public void sendComment(String commentValue) {
        BuzzListAdapter buzzListAdapter = getBuzzListAdapterRef().getBuzzListAdapter();
        // The comment goes to the item at the callbacks' working position; if there is no item
        // there, nothing is sent and the comment view stays open.
        BuzzListItem buzzListItem = buzzListAdapter.getItem(
                mBuzzListAdapterRef.getBuzzListAdapterRefCallbacks().getWorkingBuzzPosition());
        if (buzzListItem != null) {
            final UserPreferences userPrefs = UserPreferences.getInstance();
            String currentToken = userPrefs.getToken();

            AddCommentRequest addCommentRequest = new AddCommentRequest(currentToken, buzzListItem.getBuzzId(),
                    commentValue);
            // Loader id 4 is the comment request; restarting it drops any comment still pending
            // under that id.
            restartRequestServer(4, addCommentRequest);
            //Close the like and comment view
            mBuzzListPost.closeLikeAndPostCommentView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4 is the request code that selectImageHandler passes to PermissionGrant.verify.
        switch (requestCode) {
            case 4:
                onGrantStorage(grantResults);
                break;
            default:
                break;
        }
    }

    private void onGrantStorage(int[] grantResults) {
        // Only one permission is requested, so at most one result opens the picker. An empty
        // array, as after a cancelled dialog, opens nothing.
        for (int grant : grantResults) {
            switch (grant) {
                case PackageManager.PERMISSION_GRANTED:
                    openChooserMediaFile();
                    break;
                case PackageManager.PERMISSION_DENIED:
                default:
                    break;
            }
        }
    }

    public void selectImageHandler() {
        // Android 13 and later ask for READ_MEDIA_IMAGES and earlier versions ask for
        // WRITE_EXTERNAL_STORAGE. When verify returns false, the picker opens only later through
        // onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionGrant.verify(getActivity(), new String[]{ Manifest.permission.READ_MEDIA_IMAGES }, 4)) {
                openChooserMediaFile();
            }
        } else {
            if (PermissionGrant.verify(getActivity(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 4)) {
                openChooserMediaFile();
            }
        }
    }

    private void openChooserMediaFile() {
        MediaOptions options = new MediaOptions.Builder().setIsCropped(false)
                .setFixAspectRatio(true)
                .selectPhoto()
                .build();
        // The result reaches getBuzzImage.
        // The demo lists may still be null if their responses have not arrived.
        MediaPickerActivity.open(getActivity(), BASE_BUZZ_REQUEST_CODE_GET_IMAGE, options, demoImageBad, demoImageGood);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case BASE_BUZZ_REQUEST_CODE_GET_IMAGE:
                BuzzListOnActivityResult.getBuzzImage(data, mBuzzListPost, getContext());
                break;
            case 101:
                BuzzListOnActivityResult.replaceNewFragment(data, this);
                break;
            default:
                break;
        }
    }


    @Override
    protected boolean hasImageFetcher() {
        return true;
    }

    @Override
    protected boolean hasFacebookController() {
        return true;
    }

    @Override
    public void replaceFragment(BaseFragment newFragment, String tag) {
        super.replaceFragment(newFragment, tag);
    }

    /**
     * Clear all other focusable fields that will be handled.
     */
    @Override
    public void clearAllFocusableFields() {
        // Both edit texts come from the post view built in initView, so this must not run before
        // onViewCreated.
        EditText editTextStatus = mBuzzListPost.getBuzzListPostStatus().getEditTextStatus();
        EditText editTextComment = mBuzzListPost.getBuzzListWriteNewComment().getEditTextComment();
        editTextStatus.clearFocus();
        editTextComment.clearFocus();
    }

    public void setRefresh() {
        isNeedToRefresh = true;
    }

    public void callRefresh(String resumeBuzzID) {
        // A null id keeps the previously stored resume id; the refresh callback fires only when a
        // listener is set.
        if (resumeBuzzID != null) {
            setResumeBuzzID(resumeBuzzID);
        }
        OnActionRefresh onActionRefresh = mOnActionRefresh;
        if (onActionRefresh != null) {
            onActionRefresh.onBuzzRefresh();
        }
    }

    @Override
    public void onStop() {
        if (mBuzzListGuiMain != null) {
            // Recorded so the next refresh reloads as many items as were shown, for example skip 0
            // and take 45 after 45 items.
            mAdapterSize = mBuzzListAdapterRef.getBuzzListAdapter().getItemCount();
        }
        // Every stop notifies the refresh listener and leaves the stored resume id unchanged.
        callRefresh(null);
        super.onStop();
    }

    private void requestDemoImage() {
        // Loader 8 requests type 0 and loader 9 requests type 1; responseDemoImage maps them to
        // the bad and good lists.
        restartRequestServer(8, new DemoImageRequest(0));
        restartRequestServer(9, new DemoImageRequest(1));
    }

    public void responseDemoImage(int loaderId, DemoImageResponse response) {
        // The loader id alone picks the list, and a response under any other id is ignored.
        if (loaderId == 8) {
            demoImageBad = response.getDemoImageEntities();
        }

        if (loaderId == 9) {
            demoImageGood = response.getDemoImageEntities();
        }
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {

    }

    public void showLoading() {
        // Checking the current state first means repeated calls leave the spinner unchanged; this
        // needs the views built in initView.
        if (!mBuzzListGuiMain.getPullToRefreshView().isRefreshing()) {
            mBuzzListGuiMain.getPullToRefreshView().setRefreshing(true);
        }
    }

    public void hideLoading() {
        if (mBuzzListGuiMain.getPullToRefreshView().isRefreshing()) {
            mBuzzListGuiMain.getPullToRefreshView().setRefreshing(false);
        }
    }
}
