/*
 * Receives every loader result for a buzz list fragment and routes it by loader id. parseResponse
 * turns raw data into the typed response for each id. receiveResponse later casts the result back
 * to that type, passes it to the handler object for that kind of action, and destroys that loader
 * so a later request with the same id builds a fresh one. Before routing, server code 43 and codes
 * 40 and 41 show a not-found toast, and for 40 and 41 the buzz at the adapter's working position
 * is also removed. startRequest and receiveResponse each post a half-second delayed show or hide
 * of the fragment's loading indicator.
 */
package us.dalsano.chat.ui.buzz.list.response;

import android.os.Handler;

import androidx.loader.content.Loader;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.response.AddBuzzResponse;
import us.dalsano.chat.connection.response.AddCommentResponse;
import us.dalsano.chat.connection.response.AddFavoriteResponse;
import us.dalsano.chat.connection.response.BuzzListResponse;
import us.dalsano.chat.connection.response.CheckCallV2Response;
import us.dalsano.chat.connection.response.DeleteBuzzResponse;
import us.dalsano.chat.connection.response.DeleteCommentResponse;
import us.dalsano.chat.connection.response.DemoImageResponse;
import us.dalsano.chat.connection.response.GetBasicInfoResponse;
import us.dalsano.chat.connection.response.LikeBuzzResponse;
import us.dalsano.chat.connection.response.RemoveFavoriteResponse;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;

/**
 * Handles all of the loader callbacks and event notifications
 */
public final class BaseBuzzListResponseReceiver implements ResponseReceiver {

    /**
     * This is the fragment every handler reads from and updates. It also supplies the loader
     * manager used to destroy finished loaders.
     */
    private BaseBuzzListFragment mFrag;

    /**
     * One handler of each kind is built in the constructor and reused for every response.
     */
    private HandleBuzzList mHandleList;
    private HandleDeleteBuzz mHandleDelBuzz;
    private HandleDeleteComment mHandleDelComment;
    private HandleLikeBuzz mHandleLike;
    private HandleAddComment mHandleAddComment;
    private HandleAddBuzz mHandleAddBuzz;
    private HandleAddFavoriteResponse mHandleAddFav;
    private HandleRemoveFavoriteResponse mHandleRemoveFav;
    private HandleCallVideoNowResponse mHandleCallVideoNowResponse;

    public BaseBuzzListResponseReceiver(BaseBuzzListFragment frag) {
        mHandleList = new HandleBuzzList();
        mHandleDelBuzz = new HandleDeleteBuzz();
        mHandleDelComment = new HandleDeleteComment();
        mHandleLike = new HandleLikeBuzz();
        mHandleAddComment = new HandleAddComment();
        mHandleAddBuzz = new HandleAddBuzz();
        mHandleAddFav = new HandleAddFavoriteResponse();
        mHandleRemoveFav = new HandleRemoveFavoriteResponse();
        mHandleCallVideoNowResponse = new HandleCallVideoNowResponse();
        mFrag = frag;
    }

    @Override
    public void startRequest(int id) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread. The 500 ms delay postpones showing the
        // indicator.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mFrag.showLoading();
            }
        }, 500);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // The hide is posted before the null checks, so the indicator is hidden even when the
        // result is dropped. Both posts use the same 500 ms delay on the same thread, so a hide
        // runs after the show posted by an earlier start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mFrag.hideLoading();
            }
        }, 500);
        // A fragment with no activity, a missing loader, or a missing response ends here. No
        // handler runs and the loader is not destroyed.
        if (mFrag.getActivity() == null || loader == null || response == null) {
            return;
        }

        // This server-code check does not return, so a not-found result still goes on to its id's
        // handler in the next switch.
        switch (response.getCode()) {
            case 43: // comment not found
                handleCommentNotFound();
                break;
            case 40: // buzz not found
            case 41:
                handleBuzzNotFound();
                // The position comes from the adapter reference's callbacks, which track the buzz
                // the user last acted on. The list is redrawn right after the removal.
                mFrag.getBuzzListAdapter().remove(mFrag.getBuzzListAdapterRef().getBuzzListAdapterRefCallbacks().getWorkingBuzzPosition());
                mFrag.getBuzzListAdapter().notifyDataSetChanged();
                break;
            default:
        }

        // Each id must match the response type parseResponse built for it, or the cast below
        // fails.
        switch (loader.getId()) {
            case 1: // delete buzz
                mHandleDelBuzz.handleDeleteBuzz((DeleteBuzzResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(1);
                break;
            case 2: // delete comment
                mHandleDelComment.handleDeleteComment((DeleteCommentResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(2);
                break;
            case 3: // like buzz
                mHandleLike.handleLikeBuzz((LikeBuzzResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(3);
                break;
            case 4: // add comment
                mHandleAddComment.handleAddComment((AddCommentResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(4);
                break;
            case 5: // add buzz
                mHandleAddBuzz.handleAddBuzz((AddBuzzResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(5);
                break;
            case 6: // add favorite
                mHandleAddFav.handleAddFavoriteResponse((AddFavoriteResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(6);
                break;
            case 7: // remove favorite
                mHandleRemoveFav.handleRemoveFavoriteResponse((RemoveFavoriteResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(7);
                break;
            // Ids 0 and 100 to 103 all carry buzz lists and share one handler. They differ only in
            // which loader is destroyed.
            case 0:
                mHandleList.handleBuzzList((BuzzListResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(0);
                LogUtils.d("anhlt", "destroy LOADER_ID_LOAD_BUZZ_LIST");
                break;
            case 100:
                mHandleList.handleBuzzList((BuzzListResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(100);
                break;
            case 101:
                mHandleList.handleBuzzList((BuzzListResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(101);
                LogUtils.d("anhlt", "destroy LOADER_ID_LOAD_BUZZ_LIST_ALL");
                break;
            case 102:
                mHandleList.handleBuzzList((BuzzListResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(102);
                LogUtils.d("anhlt", "destroy LOADER_ID_LOAD_BUZZ_LIST_FAVORITE");
                break;
            case 103:
                mHandleList.handleBuzzList((BuzzListResponse) response, mFrag);
                mFrag.getLoaderManager().destroyLoader(103);
                LogUtils.d("anhlt", "destroy LOADER_ID_LOAD_BUZZ_LIST_MINE");
                break;
            case 8: // demo image
                // The loader id is passed along so the fragment can tell the two demo-image
                // requests apart.
                mFrag.responseDemoImage(8, (DemoImageResponse) response);
                mFrag.getLoaderManager().destroyLoader(8);
                break;
            case 9: // demo image
                mFrag.responseDemoImage(9, (DemoImageResponse) response);
                mFrag.getLoaderManager().destroyLoader(9);
                break;
            case 12: // request video call
                mHandleCallVideoNowResponse.handlerCheckRequestCall(mFrag, (GetBasicInfoResponse) response);
                mFrag.getLoaderManager().destroyLoader(12);
                break;
            case 13: // check video call from profile
                // The boolean is true for the profile check (13) and false for the list check
                // (14). Both go through the same handler method.
                mHandleCallVideoNowResponse.handleCheckCall(mFrag, true, (CheckCallV2Response) response);
                mFrag.getLoaderManager().destroyLoader(13);
                break;
            case 14: // check video call from list
                mHandleCallVideoNowResponse.handleCheckCall(mFrag, false, (CheckCallV2Response) response);
                mFrag.getLoaderManager().destroyLoader(14);
                break;
            default:
        }
    }

    private void handleBuzzNotFound() {
        // The message text comes from string resources and is shown as a toast in the fragment's
        // context.
        final String msg = mFrag.getString(R.string.buzz_item_not_found);
        Utility.showToastMessage(mFrag.getContext(), msg);
    }

    private void handleCommentNotFound() {
        final String msg = mFrag.getString(R.string.comment_item_not_found);
        Utility.showToastMessage(mFrag.getContext(), msg);
    }

    /**
     * The handlers hold no per-loader data, so a reset has nothing to release.
     */
    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }

    /**
     * Only the id picks the response type, and requestType is ignored. An id with no case yields
     * null.
     */
    @Override
    public Response parseResponse(int id, ResponseData data, int requestType) {
        switch (id) {
            case 0:
            case 100:
            case 101:
            case 102:
            case 103:
                return new BuzzListResponse(data);
            case 1:
                return new DeleteBuzzResponse(data);
            case 2:
                return new DeleteCommentResponse(data);
            case 3:
                return new LikeBuzzResponse(data);
            case 4:
                return new AddCommentResponse(data);
            case 5:
                return new AddBuzzResponse(data);
            case 6:
                return new AddFavoriteResponse(data);
            case 7:
                return new RemoveFavoriteResponse(data);
            case 8:
            case 9:
                return new DemoImageResponse(data);
            case 12:
                // Unlike the other responses, this one also receives the fragment's activity.
                return new GetBasicInfoResponse(mFrag.getActivity(), data);
            case 13:
            case 14:
                return new CheckCallV2Response(data);
            default:
                return null;
        }
    }
}
