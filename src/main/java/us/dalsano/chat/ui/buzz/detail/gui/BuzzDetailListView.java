/*
 * Connects the buzz detail RecyclerSwipeRefreshView to its header, its footer and paging. Pulling
 * to refresh clears the comments and reloads the buzz. Scrolling to the end asks for the next page
 * of comments. Image fetching is paused while the list scrolls. The isAllowLoadMore flag on
 * BuzzDetail controls paging: it is cleared here before each page request, and further loads wait
 * until it is set true again.
 */
package us.dalsano.chat.ui.buzz.detail.gui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import us.dalsano.chat.connection.request.ListCommentRequest;
import us.dalsano.chat.custom_view.AppScrollListener;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.ui.buzz.detail.CommentsListAdapter;
import us.dalsano.chat.ui.buzz.item.BuzzItemListView;
import us.dalsano.chat.util.preferece.UserPreferences;

public class BuzzDetailListView {

    private BuzzDetail mBuzzDetail;
    private RecyclerSwipeRefreshView mBuzzListView;
    private BuzzItemListView mBuzzDetailHeader;
    private BuzzDetailFooter mBuzzDetailFooter; // add comment & input comment

    public BuzzItemListView getBuzzDetailHeader() {
        return this.mBuzzDetailHeader;
    }

    public BuzzDetailFooter getBuzzDetailFooter() {
        return this.mBuzzDetailFooter;
    }

    BuzzDetailListView(final RecyclerSwipeRefreshView buzzListView, final View parentView, final BuzzDetail buzzDetail) {
        super();
        this.mBuzzDetail = buzzDetail;
        mBuzzListView = buzzListView;

        // The header view is created once and reused as row 0 by the adapter.
        mBuzzDetailHeader = new BuzzItemListView(this.mBuzzDetail.getActivity());

        mBuzzListView.addOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        mBuzzListView.addOnScrollListener(new AppScrollListener() {
            @Override
            public void onLoadMore() {
                // The flag is cleared before the request, so repeated end-of-list callbacks do not
                // send the same page twice.
                if (buzzDetail.isAllowLoadMore) {
                    buzzDetail.isAllowLoadMore = false;
                    // The item count includes the header row, so skip is the item count less one,
                    // the number of comments loaded; with 10 comments loaded, skip is 10.
                    startRequestCommentsList(mBuzzDetail.getCommentsListAdapter().getItemCount() - 1,
                            mBuzzDetail.getBuzzDetailTake());
                }
            }

            @Override
            public void onScrollState(int state) {
                // Image loading runs only while the list is idle and pauses during drags and
                // flings.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    mBuzzDetail.getImageFetcher().setPauseWork(false);
                } else {
                    mBuzzDetail.getImageFetcher().setPauseWork(true);
                }
            }
        });

        // The footer finds its views inside parentView and is created after the list listeners are
        // set.
        mBuzzDetailFooter = new BuzzDetailFooter(parentView, buzzDetail);
    }

    /**
     * The header must reach the adapter before the RecyclerView gets the adapter, because
     * onCreateViewHolder uses it for row 0.
     */
    public void setAdapter(final CommentsListAdapter commentsListAdapter) {
        commentsListAdapter.setBuzzDetailHeader(mBuzzDetailHeader);
        mBuzzListView.setAdapter(commentsListAdapter);
    }

    private void startRequestCommentsList(int skip, int take) {
        String token = UserPreferences.getInstance().getToken();
        ListCommentRequest request = new ListCommentRequest(token, this.mBuzzDetail.getBuzzId(), skip, take);
        // The comments request is sent under request id 1.
        mBuzzDetail.restartRequestServer(1, request);
    }

    public void refreshList() {
        // refreshData keeps the header placeholder, so only the comments are dropped before the
        // buzz detail is requested again.
        mBuzzDetail.getCommentsListAdapter().refreshData();
        mBuzzDetail.startRequestBuzzDetail();
    }

    /**
     * The header, footer and list are hidden and shown together.
     */
    public void hideBuzzDetail() {
        mBuzzDetailHeader.setVisibility(View.GONE);
        mBuzzDetailFooter.getBuzzDetailFooterView().setVisibility(View.GONE);
        this.mBuzzListView.setVisibility(View.GONE);
    }

    public void showBuzzDetail() {
        mBuzzDetailHeader.setVisibility(View.VISIBLE);
        mBuzzDetailFooter.getBuzzDetailFooterView().setVisibility(View.VISIBLE);
        this.mBuzzListView.setVisibility(View.VISIBLE);
    }

    /**
     * The header is filled with the buzz first. updateFooterView then installs the keyboard send
     * handler and may show the keyboard.
     */
    public void initDetailListView(final BuzzListItem buzzListItem) {
        mBuzzDetailHeader.updateView(buzzListItem, true, false, 0, null, null,
                mBuzzDetail.getBuzzDetailOnActionBuzzListener(), false);
        mBuzzDetailFooter.updateFooterView();
    }

}
