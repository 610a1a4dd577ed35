/*
 * Holds the buzzes of one list and binds each to a row built in code. The row gets the comment
 * handler and the callbacks from the shared ref. Callers look buzzes up by position, buzz id or
 * comment id, append pages, and clear the list. appendList and clearAllData redraw everything.
 * remove() does not redraw, so the caller has to notify the adapter itself.
 */
package us.dalsano.chat.ui.buzz.list.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.item.BuzzItemListView;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;

/** The buzzes of a list; each kind of content (status, photo, gift) has rows of its own. */
public final class BuzzListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getListItems returns this same list, so a change made through it reaches no observer until a
     * notify call.
     */
    private final List<BuzzListItem> mListItems = new ArrayList<>();
    private final BaseBuzzListFragment mBaseFrag;
    private final BuzzListAdapterRef mBuzzListAdapterRef;

    BuzzListAdapter(BaseBuzzListFragment baseFrag, BuzzListAdapterRef buzzListAdapterRef) {
        mBaseFrag = baseFrag;
        mBuzzListAdapterRef = buzzListAdapterRef;
    }

    @Override
    public int getItemViewType(int position) {
        // The buzz type is used as the view type, so a row is reused only for buzzes of that same
        // type.
        return mListItems.get(position).getBuzzType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // requireActivity throws if the fragment is not attached when a row is created.
        BuzzItemListView view = new BuzzItemListView(mBaseFrag.requireActivity());
        view.setBuzzListFragment(mBaseFrag);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BuzzItemListView) holder.itemView).updateView(mListItems.get(position), false, true, position,
                mBuzzListAdapterRef.getBuzzListAdapterOnActionCommentListener(), null,
                mBuzzListAdapterRef.getBuzzListAdapterRefCallbacks(), true);
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    public List<BuzzListItem> getListItems() {
        return mListItems;
    }

    /** The buzz at position; null when there is none. */
    public BuzzListItem getItem(int position) {
        return position >= 0 && position < mListItems.size() ? mListItems.get(position) : null;
    }

    public int getPosition(BuzzListItem buzz) {
        // Goes by BuzzListItem.equals and returns -1 when the buzz is not in the list.
        return mListItems.indexOf(buzz);
    }

    public BuzzListItem getItemByBuzzID(String buzzId) {
        for (BuzzListItem buzz : mListItems) {
            // The first match wins; a buzz with a null id would throw here.
            if (buzz.getBuzzId().equals(buzzId)) {
                return buzz;
            }
        }
        return null;
    }

    /** The buzz that holds the comment; null when none shown does. */
    public BuzzListItem getItemByCommentID(String commentId) {
        // Only each buzz's top-level comments are searched, not the replies under them.
        for (BuzzListItem buzz : mListItems) {
            if (buzz.getCommentList() != null) {
                for (BuzzListCommentItem comment : buzz.getCommentList()) {
                    if (comment.cmt_id.equals(commentId)) {
                        return buzz;
                    }
                }
            }
        }
        return null;
    }

    public boolean contains(String buzzId) {
        return getItemByBuzzID(buzzId) != null;
    }

    public void appendList(List<BuzzListItem> buzzes) {
        mListItems.addAll(buzzes);
        // Redraws every row, not just the appended range.
        notifyDataSetChanged();
    }

    /** Takes the buzz at position out without redrawing; null when there is none. */
    public BuzzListItem remove(int position) {
        // The list changes without a notify call, so the caller must notify, or the row count the
        // RecyclerView has will be stale.
        return position >= 0 && position < mListItems.size() ? mListItems.remove(position) : null;
    }

    public void clearAllData() {
        mListItems.clear();
        notifyDataSetChanged();
    }
}
