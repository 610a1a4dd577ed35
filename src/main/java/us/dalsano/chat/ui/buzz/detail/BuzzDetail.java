/*
 * Fragment that shows one buzz with its comments and lets the user act on them. onViewCreated
 * builds BuzzDetailMain and the comment adapter, then asks for the buzz. Every server call goes
 * through restartRequestServer with one of the LOADER ids: parseResponse picks the response class
 * by that id, and receiveResponse destroys the loader and updates the list or the buzz. Helper
 * classes reach back through the public getters and setters: they set the working comment position
 * or the comment id before starting a request, and receiveResponse reads that state when the
 * answer comes. Local like and comment counts change only after the server accepts the change.
 */
package us.dalsano.chat.ui.buzz.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import java.util.ArrayList;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.BuzzDetailRequest;
import us.dalsano.chat.connection.request.DeleteBuzzRequest;
import us.dalsano.chat.connection.request.LikeBuzzRequest;
import us.dalsano.chat.connection.response.AddCommentResponse;
import us.dalsano.chat.connection.response.BuzzDetailResponse;
import us.dalsano.chat.connection.response.DeleteBuzzResponse;
import us.dalsano.chat.connection.response.DeleteCommentResponse;
import us.dalsano.chat.connection.response.LikeBuzzResponse;
import us.dalsano.chat.connection.response.ListCommentResponse;
import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.buzz.detail.gui.BuzzDetailFooter;
import us.dalsano.chat.ui.buzz.detail.gui.BuzzDetailMain;
import us.dalsano.chat.ui.buzz.item.OnActionBuzzListener;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.ui.profile.ProfilePictureData;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * A buzz with its comments and their replies: like it, comment, reply, delete one's own (and, on
 * one's own buzz, every comment), and page through the comments and replies. Opened with action 1
 * it starts replying to the given comment.
 */
public class BuzzDetail extends BaseFragment implements ResponseReceiver {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_BUZZ_ID = "buzz_id";
    private static final String KEY_ACTION = "action";
    private static final String KEY_COMMENT_ID = "comment_id";
    private static final String KEY_COMMENT_POSITION = "comment_position";
    /**
     * The action value that puts the comment field in reply mode when the view is created.
     */
    private static final int ACTION_REPLY = 1;

    // requests: the buzz, more comments, comment, reply, delete comment (4), delete reply, like,
    // delete the buzz, more replies (11)
    private static final int LOADER_BUZZ = 0;
    private static final int LOADER_COMMENTS = 1;
    /**
     * Public so that BuzzDetailOnEditorAction, in the gui package, can start comments and replies
     * under these ids.
     */
    public static final int LOADER_ADD_COMMENT = 2;
    public static final int LOADER_ADD_SUB_COMMENT = 3;
    private static final int LOADER_DELETE_COMMENT = 4;
    /**
     * Package-private so that BuzzDetailOnDeleteSubComment can start the delete under this id.
     */
    static final int LOADER_DELETE_SUB_COMMENT = 5;
    private static final int LOADER_LIKE = 6;
    private static final int LOADER_DELETE_BUZZ = 7;
    private static final int LOADER_SUB_COMMENTS = 11;

    /**
     * Set false when a comments page comes back empty and true again each time showBuzz runs.
     */
    public boolean isAllowLoadMore = true;

    private String mBuzzId;
    private BuzzListItem mBuzzListItem;
    private BuzzDetailMain mBuzzDetailMain;
    private CommentsListAdapter mCommentsListAdapter;
    private boolean mShowSoftkeyWhenStart;
    private int mAction;
    private String mCommentId;
    /**
     * Index in the comment adapter of the comment whose replies a LOADER_SUB_COMMENTS answer is
     * appended to; setCommentPosition must set it before that request starts.
     */
    private int mCommentPosition;
    /**
     * Index that a successful LOADER_DELETE_COMMENT removes from the adapter, so it must be set
     * before the delete request starts.
     */
    private int mWorkingCommentPositionInBuzz;

    /**
     * Listener for the buzz at the head of the detail; there is only one buzz here, so the
     * position argument is ignored, and actions that have no meaning in a detail do nothing.
     */
    private final OnActionBuzzListener mBuzzDetailOnActionBuzzListener = new OnActionBuzzListener() {
        @Override
        public void deleteBuzzAt(int position) {
            CustomConfirmDialog dialog = new CustomConfirmDialog(getActivity(), "",
                    getString(R.string.timeline_delete_buzz), true);
            // The delete starts only once the user confirms; a success goes back from this screen.
            dialog.setOnButtonClick(() -> restartRequestServer(LOADER_DELETE_BUZZ,
                    new DeleteBuzzRequest(UserPreferences.getInstance().getToken(), mBuzzId)));
            dialog.show();
        }

        @Override
        public void chatWithUserAt(int position) {
        }

        @Override
        public void viewDetailPictureAt(int position) {
            Intent intent = new Intent(getActivity(), DetailPictureBuzzActivity.class);
            intent.putExtras(ProfilePictureData.parseDataToBundle(mBuzzListItem));
            startActivity(intent);
        }

        @Override
        public void viewBuzzDetailAt(int position) {
        }

        @Override
        public void likeBuzzAt(int position) {
            // Sends the state opposite to the current one: a buzz with isLike 1 sends 0, any other
            // value sends 1.
            restartRequestServer(LOADER_LIKE, new LikeBuzzRequest(UserPreferences.getInstance().getToken(), mBuzzId,
                    mBuzzListItem.getIsLike() == 1 ? 0 : 1));
        }

        @Override
        public void openLikeAndPostCommentAt(int position) {
            // Puts the focus and the keyboard on the footer's comment field, with no delay.
            Utility.showDelayKeyboard(getFooter().getEtInputComment(), 0);
        }

        @Override
        public void showUserInfoAt(int position) {
            // Opens the buzz writer's profile; getUserId reads mBuzzListItem, so this only works
            // once the buzz has loaded.
            replaceFragment(MyProfileFragment.newInstance(getUserId()), "user_profile");
        }

        @Override
        public void handleFavorite(int position) {
        }

        @Override
        public void reportBuzz() {
        }

        @Override
        public void openImageProfile(BuzzListItem buzz, int position) {
        }

        @Override
        public void chatVideoNow(int position) {
        }
    };

    public static BuzzDetail newInstance(String buzzId) {
        // Action 0, no comment id and position 0: the detail opens normally, not in reply mode.
        return newInstance(buzzId, 0, null, 0);
    }

    /** action 1 replies to the comment at commentPosition of the detail's list (0 is the buzz). */
    public static BuzzDetail newInstance(String buzzId, int action, String commentId, int commentPosition) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUZZ_ID, buzzId);
        bundle.putInt(KEY_ACTION, action);
        bundle.putString(KEY_COMMENT_ID, commentId);
        bundle.putInt(KEY_COMMENT_POSITION, commentPosition);
        BuzzDetail fragment = new BuzzDetail();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment was not made through newInstance.
        Bundle args = requireArguments();
        mBuzzId = args.getString(KEY_BUZZ_ID);
        mAction = args.getInt(KEY_ACTION);
        mCommentId = args.getString(KEY_COMMENT_ID);
        mCommentPosition = args.getInt(KEY_COMMENT_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buzz_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBuzzDetailMain = new BuzzDetailMain(view, this);
        mCommentsListAdapter = new CommentsListAdapter(this);
        mBuzzDetailMain.getBuzzDetailListView().setAdapter(mCommentsListAdapter);
        // The header stays hidden until showBuzz has the buzz to fill it.
        mBuzzDetailMain.getBuzzDetailListView().hideBuzzDetail();
        // Reply mode only changes the hint; mAction is reset to 0 so that creating the view again
        // for the same fragment does not set the hint again.
        if (mAction == ACTION_REPLY) {
            getFooter().setInputCommentHint(BuzzDetailFooter.INPUT_TYPE_SUB_COMMENT);
            mAction = 0;
        }
        startRequestBuzzDetail();
    }

    private BuzzDetailFooter getFooter() {
        return mBuzzDetailMain.getBuzzDetailListView().getBuzzDetailFooter();
    }

    public void startRequestBuzzDetail() {
        // getBuzzDetailTake sets how many comments come with the buzz.
        restartRequestServer(LOADER_BUZZ, new BuzzDetailRequest(UserPreferences.getInstance().getToken(), mBuzzId,
                getBuzzDetailTake()));
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        // Both LOADER_DELETE_COMMENT and LOADER_DELETE_SUB_COMMENT fall to the default and parse
        // as DeleteCommentResponse.
        switch (loaderId) {
            case LOADER_BUZZ:
                return new BuzzDetailResponse(data);
            case LOADER_COMMENTS:
            case LOADER_SUB_COMMENTS:
                return new ListCommentResponse(data);
            case LOADER_ADD_COMMENT:
            case LOADER_ADD_SUB_COMMENT:
                return new AddCommentResponse(data);
            case LOADER_LIKE:
                return new LikeBuzzResponse(data);
            case LOADER_DELETE_BUZZ:
                return new DeleteBuzzResponse(data);
            default:
                return new DeleteCommentResponse(data);
        }
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // The loader is destroyed first so that the finished loader does not deliver its result
        // again, for instance when the fragment is recreated.
        getLoaderManager().destroyLoader(loader.getId());
        // The pull-to-refresh spinner stops whatever the outcome, error paths included.
        mBuzzDetailMain.getPullToRefreshListView().setRefreshing(false);
        // Code 40 ends the screen from any request: a toast saying the buzz was not found, then
        // back.
        if (response.getCode() == 40) {
            Utility.showToastMessage(getContext(), getString(R.string.buzz_item_not_found));
            mNavigationManager.goBack();
            return;
        }
        if (response.getCode() != 0) {
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            return;
        }
        switch (loader.getId()) {
            case LOADER_BUZZ:
                showBuzz(((BuzzDetailResponse) response).getBuzzListItem());
                break;
            case LOADER_COMMENTS:
                ArrayList<BuzzListCommentItem> comments = ((ListCommentResponse) response).getComments();
                // An empty page turns off loading more; any non-empty page keeps it on.
                isAllowLoadMore = !comments.isEmpty();
                mCommentsListAdapter.appendList(comments);
                break;
            case LOADER_SUB_COMMENTS:
                // The replies join the comment at mCommentPosition, so that index must still point
                // at the same comment when the answer comes.
                BuzzListCommentItem comment = (BuzzListCommentItem) mCommentsListAdapter.getItem(mCommentPosition);
                comment.sub_comment.addAll(((ListCommentResponse) response).getComments());
                mCommentsListAdapter.notifyDataSetChanged();
                break;
            case LOADER_ADD_COMMENT:
            case LOADER_ADD_SUB_COMMENT:
                // The answer carries the user's new point balance, which is saved before the list
                // reloads through refreshList.
                UserPreferences.getInstance().saveNumberPoint(((AddCommentResponse) response).getPoint());
                mBuzzDetailMain.refreshList();
                break;
            case LOADER_LIKE:
                // Flips the state the same way the request did: isLike 0 with 5 likes becomes
                // isLike 1 with 6 likes; isLike 1 with 6 likes becomes 0 with 5.
                int isLike = mBuzzListItem.getIsLike() == 1 ? 0 : 1;
                mBuzzListItem.setIsLike(isLike);
                mBuzzListItem.setLikeNumber(mBuzzListItem.getLikeNumber() + (isLike == 1 ? 1 : -1));
                mBuzzDetailMain.getBuzzDetailListView().initDetailListView(mBuzzListItem);
                break;
            case LOADER_DELETE_BUZZ:
                mNavigationManager.goBack();
                break;
            case LOADER_DELETE_COMMENT:
                // Removes the row at the working position, lowers the buzz's comment count by one
                // and redraws the header with the new count.
                mCommentsListAdapter.remove(mWorkingCommentPositionInBuzz);
                mBuzzListItem.setCommentNumber(mBuzzListItem.getCommentNumber() - 1);
                mBuzzDetailMain.getBuzzDetailListView().initDetailListView(mBuzzListItem);
                mCommentsListAdapter.notifyDataSetChanged();
                break;
            default:
                // Only LOADER_DELETE_SUB_COMMENT reaches this branch; the whole list is reloaded.
                mBuzzDetailMain.refreshList();
        }
    }

    /**
     * Stores the buzz and fills the footer and header from it; its comments are appended to
     * whatever the adapter already holds.
     */
    private void showBuzz(BuzzListItem buzz) {
        mBuzzListItem = buzz;
        isAllowLoadMore = true;
        getFooter().setCommentPoint(buzz.getCommentPoint());
        getFooter().setDefaultInputCommentHint();
        mBuzzDetailMain.getBuzzDetailListView().initDetailListView(buzz);
        mCommentsListAdapter.appendList(buzz.getCommentList());
        mBuzzDetailMain.getBuzzDetailListView().showBuzzDetail();
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }

    public BuzzDetailMain getBuzzDetailMain() {
        return mBuzzDetailMain;
    }

    public CommentsListAdapter getCommentsListAdapter() {
        return mCommentsListAdapter;
    }

    public OnActionBuzzListener getBuzzDetailOnActionBuzzListener() {
        return mBuzzDetailOnActionBuzzListener;
    }

    public BuzzListItem getBuzzListItem() {
        return mBuzzListItem;
    }

    public String getBuzzId() {
        return mBuzzId;
    }

    /** The writer of the buzz. */
    public String getUserId() {
        return mBuzzListItem.getUserId();
    }

    public String getMyId() {
        return UserPreferences.getInstance().getUserId();
    }

    /** Comments and replies come this many at a time. */
    public int getBuzzDetailTake() {
        // Read from the integer resource take_buzzlist.
        return getResources().getInteger(R.integer.take_buzzlist);
    }

    public String getCommentId() {
        return mCommentId;
    }

    public void setCommentId(String commentId) {
        mCommentId = commentId;
    }

    public void setCommentPosition(int commentPosition) {
        mCommentPosition = commentPosition;
    }

    public int getWorkingCommentPositionInBuzz() {
        return mWorkingCommentPositionInBuzz;
    }

    public void setWorkingCommentPositionInBuzz(int workingCommentPositionInBuzz) {
        mWorkingCommentPositionInBuzz = workingCommentPositionInBuzz;
    }

    /** Opens the keyboard for a comment once the buzz is shown. */
    public void showSoftkeyWhenStart(boolean showSoftkeyWhenStart) {
        mShowSoftkeyWhenStart = showSoftkeyWhenStart;
    }

    public boolean getShowSoftkeyWhenStart() {
        return mShowSoftkeyWhenStart;
    }
}
