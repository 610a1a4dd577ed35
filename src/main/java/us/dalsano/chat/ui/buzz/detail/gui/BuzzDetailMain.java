/*
 * Finds the buzz detail RecyclerSwipeRefreshView (cv_buzz_detail) in the parent view and builds a
 * BuzzDetailListView around it, which also creates the header and the footer. refreshList is
 * passed straight to that list view.
 */
package us.dalsano.chat.ui.buzz.detail.gui;

import android.view.View;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ListCommentRequest;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.util.preferece.UserPreferences;

public class BuzzDetailMain {

    private BuzzDetail mBuzzDetail;
    private RecyclerSwipeRefreshView mPullToRefreshListView;
    private BuzzDetailListView mBuzzDetailListView;

    public RecyclerSwipeRefreshView getPullToRefreshListView() {
        return mPullToRefreshListView;
    }

    public BuzzDetailListView getBuzzDetailListView() {
        return mBuzzDetailListView;
    }

    public BuzzDetailMain(final View parentView, final BuzzDetail buzzDetail) {
        mBuzzDetail = buzzDetail;
        this.mPullToRefreshListView = (RecyclerSwipeRefreshView) parentView.findViewById(R.id.cv_buzz_detail);
        this.mBuzzDetailListView = new BuzzDetailListView(mPullToRefreshListView, parentView, buzzDetail);
    }

    public void refreshList() {
        this.mBuzzDetailListView.refreshList();
    }

    /**
     * This builds the same comments request as BuzzDetailListView, sent under request id 1 with
     * the given skip and take.
     */
    private void startRequestCommentsList(int skip, int take) {
        String token = UserPreferences.getInstance().getToken();
        ListCommentRequest request = new ListCommentRequest(token, this.mBuzzDetail.getBuzzId(), skip, take);
        mBuzzDetail.restartRequestServer(1, request);
    }
}
