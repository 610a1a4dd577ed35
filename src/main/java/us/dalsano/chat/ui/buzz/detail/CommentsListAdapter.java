/*
 * Backs the buzz detail RecyclerView. Row 0 is the header, which shows the buzz itself through the
 * BuzzItemListView given to setBuzzDetailHeader. Every later row is a comment drawn by a
 * CommentItemBuzz. The backing list holds an empty placeholder at index 0, so a row's position is
 * also its list index and the item count includes the header. All comment rows share one action
 * listener and one sub-comment delete listener, created in the constructor.
 */
package us.dalsano.chat.ui.buzz.detail;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.ui.buzz.item.BuzzItemListView;
import us.dalsano.chat.ui.buzz.item.CommentItemBuzz;
import us.dalsano.chat.util.preferece.UserPreferences;

public class CommentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType chooses the type by position alone, so the header is always at position 0.
     */
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_CHILD = 1;

    /**
     * Entry 0 is an empty BuzzListCommentItem placeholder that is never bound.
     */
    private List<BuzzListCommentItem> mBuzzDetailCommentsList = new ArrayList<BuzzListCommentItem>(); // include buzz_header

    /**
     * Both sizes come from the same dimension, small_list_height, so comment avatars are loaded
     * square.
     */
    private int mBuzzCommenterAvatarWidth = 0;
    private int mBuzzCommenterAvatarHeight = 0;

    private BuzzDetail mBuzzDetail;
    private BuzzItemListView mBuzzDetailHeader;
    private BuzzDetailOnActionCommentListener mBuzzDetailOnActionCommentListener;
    private BuzzDetailOnDeleteSubComment mBuzzDetailOnDeleteSubComment;

    CommentsListAdapter(final BuzzDetail buzzDetail) {
        super();
        this.mBuzzDetail = buzzDetail;
        //add item header
        mBuzzDetailCommentsList.add(new BuzzListCommentItem());
        // These listeners are created once and passed to every comment row at bind time.
        mBuzzDetailOnActionCommentListener = new BuzzDetailOnActionCommentListener(mBuzzDetail);
        mBuzzDetailOnDeleteSubComment = new BuzzDetailOnDeleteSubComment(mBuzzDetail);
        initLoadingImageSize();
    }

    public void setBuzzDetailHeader(BuzzItemListView buzzDetailHeader) {
        this.mBuzzDetailHeader = buzzDetailHeader;
    }

    private void initLoadingImageSize() {
        this.mBuzzCommenterAvatarHeight = this.mBuzzDetail.getResources().getDimensionPixelSize(
                R.dimen.small_list_height);
        this.mBuzzCommenterAvatarWidth = this.mBuzzDetail.getResources().getDimensionPixelSize(
                R.dimen.small_list_height);
    }


    public List<BuzzListCommentItem> getBuzzDetailCommentsList() {
        return this.mBuzzDetailCommentsList;
    }

    @Override
    public int getItemCount() {
        return this.mBuzzDetailCommentsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it names a row slot rather than a particular comment.
        return position;
    }

    /**
     * A position at or past the end returns null instead of throwing. With the header and 3
     * comments, getItem(4) is null.
     */
    public Object getItem(int position) {
        if (position >= this.mBuzzDetailCommentsList.size()) {
            return null;
        }
        return this.mBuzzDetailCommentsList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The single header view set through setBuzzDetailHeader is used here, so that setter
            // must run before the RecyclerView creates rows.
            return new ViewHolderHeader(mBuzzDetailHeader);
        } else {
            CommentItemBuzz commentItemBuzz = new CommentItemBuzz(this.mBuzzDetail.getActivity());
            return new ViewHolder(commentItemBuzz);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header holders are not bound here. The header content is filled in by
        // BuzzDetailListView.initDetailListView.
        if (viewHolder instanceof ViewHolder) {
            BuzzListCommentItem comment = this.mBuzzDetailCommentsList.get(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.bindData(comment);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_CHILD;
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        public ViewHolderHeader(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CommentItemBuzz mItemComment;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemComment = (CommentItemBuzz) itemView;
        }

        public void bindData(final BuzzListCommentItem comment) {
            String token = UserPreferences.getInstance().getToken();
            // The last row is found by comparing against the count, which includes the header.
            // With the header and 3 comments the count is 4, so position 3 is last and gets the
            // bottom background.
            boolean isLastItem = getAdapterPosition() == getItemCount() - 1;

            // The adapter position is passed to the row, and the action listener later receives it
            // as commentPosition to find the comment again through getItem.
            mItemComment.updateView(comment, mBuzzDetail.getBuzzId(), true, token,
                    mBuzzCommenterAvatarWidth, mBuzzCommenterAvatarHeight, 0, this.getAdapterPosition(),
                    mBuzzDetailOnActionCommentListener, mBuzzDetailOnDeleteSubComment,
                    true, isLastItem, mBuzzDetail.getBuzzListItem());
            if (isLastItem) {
                mItemComment.setBackgroundResource(R.drawable.list_bottom_without_top);
            } else {
                mItemComment.setBackgroundResource(R.drawable.list_middle_without_top);
            }
        }
    }

    /**
     * Unlike append and appendList, this does not notify the RecyclerView, so the caller must do
     * it.
     */
    public Object remove(int position) {
        if (position >= this.mBuzzDetailCommentsList.size()) {
            return null;
        }
        return this.mBuzzDetailCommentsList.remove(position);
    }

    public void append(BuzzListCommentItem buzzListCommentItem) {
        if (buzzListCommentItem == null) {
            return;
        }
        mBuzzDetailCommentsList.add(buzzListCommentItem);
        notifyDataSetChanged();
    }

    public void appendList(List<BuzzListCommentItem> buzzListCommentItems) {
        if (buzzListCommentItems == null) {
            return;
        }
        mBuzzDetailCommentsList.addAll(buzzListCommentItems);
        notifyDataSetChanged();
    }

    /**
     * The header placeholder is removed as well, and unlike refreshData this does not add it back.
     */
    public void clearAllData() {
        this.mBuzzDetailCommentsList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * The placeholder is added again after the notify, so the list once more starts with the
     * header row.
     */
    public void refreshData() {
        this.mBuzzDetailCommentsList.clear();
        this.notifyDataSetChanged();
        //add item header
        mBuzzDetailCommentsList.add(new BuzzListCommentItem());
    }
}
