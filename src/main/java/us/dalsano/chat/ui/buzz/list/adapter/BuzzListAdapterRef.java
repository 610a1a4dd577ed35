/*
 * Builds a buzz list's adapter, the row callbacks and the comment handler together, and hands them
 * out. The adapter reads the other two from here each time it binds a row.
 */
package us.dalsano.chat.ui.buzz.list.adapter;

import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;

/** A buzz list's adapter with the handlers of the actions on its buzzes and their comments. */
public final class BuzzListAdapterRef {
    private final BuzzListAdapter mBuzzListAdapter;
    private final BuzzListAdapterRefCallbacks mBuzzListAdapterRefCallbacks;
    private final BuzzListAdapterOnActionCommentListener mBuzzListAdapterOnActionCommentListener;

    public BuzzListAdapterRef(BaseBuzzListFragment baseFrag) {
        // The adapter gets this ref before the two handlers exist. That works only because it asks
        // for them later, at binding time, so they must stay set up here in the constructor.
        mBuzzListAdapter = new BuzzListAdapter(baseFrag, this);
        mBuzzListAdapterRefCallbacks = new BuzzListAdapterRefCallbacks(mBuzzListAdapter, baseFrag);
        mBuzzListAdapterOnActionCommentListener = new BuzzListAdapterOnActionCommentListener(this, baseFrag);
    }

    public BuzzListAdapter getBuzzListAdapter() {
        return mBuzzListAdapter;
    }

    public BuzzListAdapterRefCallbacks getBuzzListAdapterRefCallbacks() {
        return mBuzzListAdapterRefCallbacks;
    }

    public BuzzListAdapterOnActionCommentListener getBuzzListAdapterOnActionCommentListener() {
        return mBuzzListAdapterOnActionCommentListener;
    }
}
