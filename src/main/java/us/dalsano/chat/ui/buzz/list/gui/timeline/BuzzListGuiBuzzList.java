/*
 * Connects the swipe-refresh list to the fragment's requests. A pull empties the adapter and
 * requests the first page. Reaching the end requests the next page, skipping the rows already
 * loaded, as long as the fragment allows it. When scrolling stops, the first visible position and
 * its top offset are saved for a later restore. The empty view is hidden as soon as the adapter
 * has rows.
 */
package us.dalsano.chat.ui.buzz.list.gui.timeline;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import us.dalsano.chat.R;
import us.dalsano.chat.custom_view.AppScrollListener;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.adapter.BuzzListAdapter;

/**
 * The list of buzzes: pulling reloads it from the first page, scrolling to its end loads the next
 * page, and where it was left (position and offset of the first row) is kept for a reload.
 */
public final class BuzzListGuiBuzzList {
    private final RecyclerSwipeRefreshView mBuzzListView;
    private final View mEmptyView;
    /**
     * -1 means nothing has been saved yet.
     */
    private int mResumePosition = -1;
    private int mResumeTop = -1;

    BuzzListGuiBuzzList(View buzzScreenView, final BaseBuzzListFragment baseFrag) {
        mBuzzListView = buzzScreenView.findViewById(R.id.buzz_list_view);
        mEmptyView = buzzScreenView.findViewById(R.id.buzz_list_empty);
        mBuzzListView.addOnRefreshListener(() -> {
            // Emptying the adapter first means the new first page replaces the old rows instead of
            // being added after them.
            baseFrag.getBuzzListAdapter().clearAllData();
            baseFrag.startRequestServer(baseFrag.getBuzzFirstSkip(), baseFrag.getBuzzTake());
        });
        mBuzzListView.addOnScrollListener(new AppScrollListener() {
            @Override
            public void onLoadMore() {
                if (baseFrag.isAllowLoadMore) {
                    // Cleared before the request so that more scrolling asks for no second page
                    // until the flag is set true again.
                    baseFrag.isAllowLoadMore = false;
                    // The skip is the number of rows already loaded; with 20 rows, the next page
                    // starts at 20.
                    baseFrag.startRequestServer(baseFrag.getBuzzListAdapter().getItemCount(), baseFrag.getBuzzTake());
                }
            }

            @Override
            public void onScrollState(int scrollState) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mBuzzListView.getRecyclerView().getLayoutManager();
                    // Saved only when scrolling stops. findViewByPosition gives null for a row
                    // that is not laid out, so the offset is then saved as -1.
                    mResumePosition = layoutManager.findFirstVisibleItemPosition();
                    View first = layoutManager.findViewByPosition(mResumePosition);
                    mResumeTop = first == null ? -1 : first.getTop();
                }
            }
        });
    }

    public void setBuzzListAdapter(final BuzzListAdapter buzzListAdapter) {
        mBuzzListView.setAdapter(buzzListAdapter);
        buzzListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // This only hides the empty view; emptying the list does not show it again, which
                // only displayEmptyView does.
                if (buzzListAdapter.getItemCount() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    public RecyclerSwipeRefreshView getBuzzListView() {
        return mBuzzListView;
    }

    /** Shows that the list has nothing, until buzzes come. */
    public void displayEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public int getResumePosition() {
        return mResumePosition;
    }

    public void setResumePosition(int resumePosition) {
        mResumePosition = resumePosition;
    }

    public int getResumeTop() {
        return mResumeTop;
    }

    public void setResumeTop(int resumeTop) {
        mResumeTop = resumeTop;
    }
}
