package us.dalsano.chat.ui.buzz.list.gui.timeline;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;

/** The timeline part of a buzz list screen. */
public final class BuzzListGuiMain {
    /**
     * Built once per screen view. getPullToRefreshView hands back a view from this same object, so
     * both getters refer to one list.
     */
    private final BuzzListGuiBuzzList mBuzzListGuiBuzzList;

    public BuzzListGuiMain(View buzzScreenView, BaseBuzzListFragment baseFrag) {
        mBuzzListGuiBuzzList = new BuzzListGuiBuzzList(buzzScreenView, baseFrag);
    }

    public BuzzListGuiBuzzList getBuzzListGuiBuzzList() {
        return mBuzzListGuiBuzzList;
    }

    /** The pull-to-refresh list, whose spinner shows while a request runs. */
    public SwipeRefreshLayout getPullToRefreshView() {
        // The list view is itself the SwipeRefreshLayout, so the refresh spinner belongs to the
        // list.
        return mBuzzListGuiBuzzList.getBuzzListView();
    }
}
