/*
 * Shows a buzz item's comment preview: it inserts at most one comment row into the item's view
 * group and shows or hides the "show more responses" frame. The constructor records the group's
 * child count before any comment rows exist, and each `updateComment` call uses that baseline to
 * remove the rows an earlier call inserted before adding fresh ones, so the same item view can be
 * rebound repeatedly. Comment rows always occupy consecutive indexes starting at 3.
 */
package us.dalsano.chat.ui.buzz.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

final class BuzzItemComments {

    private LinearLayout mRelativeShowMoreResponses;
    private ViewGroup mBILView;

    private int mCommentAvatarSize;
    private int mChildCount;
    private int POSITION_COMMENT_1 = 3;
    private int POSITION_COMMENT_2 = 4;
    private int POSITION_COMMENT_3 = 5;
    private int POSITION_COMMENT_4 = 6;


    private RelativeLayout mLLBuzzItemStatistic;
    private LinearLayout mLayoutComment;

    BuzzItemComments(BuzzItemListView listView) {
        mBILView = listView;
        mCommentAvatarSize = listView.getResources().getDimensionPixelSize(R.dimen.small_list_height);

        mLLBuzzItemStatistic = listView.findViewById(R.id.buzz_item_statistic);
        mLayoutComment = listView.findViewById(R.id.new_comment_layout_list_buzz);
        mRelativeShowMoreResponses = listView.findViewById(R.id.frame_show_more_responses_list_buzz);

        // Baseline taken before any comment row is added. Each extra child beyond it is treated as
        // a comment row inserted by a previous update.
        mChildCount = listView.getChildCount();
    }


    void updateComment(final BuzzListItem buzzListItem, final int buzzPosition,
                       final OnActionCommentListener listener, final OnDeleteSubCommentListener onDeleteSubCommentListener,
                       final MyProfileFragment myProfileFragment, BaseBuzzListFragment buzzListFragment, View.OnClickListener showMoreListener) {

        // Read once per update and handed to every comment row built below.
        String token = UserPreferences.getInstance().getToken();


        mLLBuzzItemStatistic.setVisibility(View.VISIBLE);
        mLayoutComment.setVisibility(View.VISIBLE);


        // Remove comment views added by a previous update
        int childCount = mBILView.getChildCount();

        // Example: baseline 8 and 10 children now means two rows at indexes 3 and 4. Counts more
        // than four above the baseline match no branch and nothing is removed.
        if (childCount == mChildCount + 1) {
            mBILView.removeViewAt(POSITION_COMMENT_1);
        } else if (childCount == mChildCount + 2) {
            // Higher index goes first. Removing index 3 first would shift the second row down to
            // 3, so removing index 4 would then hit an unrelated child.
            mBILView.removeViewAt(POSITION_COMMENT_2);
            mBILView.removeViewAt(POSITION_COMMENT_1);
        } else if (childCount == mChildCount + 3) {
            mBILView.removeViewAt(POSITION_COMMENT_3);
            mBILView.removeViewAt(POSITION_COMMENT_2);
            mBILView.removeViewAt(POSITION_COMMENT_1);
        } else if (childCount == mChildCount + 4) {
            mBILView.removeViewAt(POSITION_COMMENT_4);
            mBILView.removeViewAt(POSITION_COMMENT_3);
            mBILView.removeViewAt(POSITION_COMMENT_2);
            mBILView.removeViewAt(POSITION_COMMENT_1);
        }


        int commentReceived = 0;
        if (buzzListItem.getCommentList() != null) {
            // Taking the minimum of list size and reported count keeps `get(commentPosition)`
            // within the list. For example, a list of 5 with a count of 3 gives 3.
            commentReceived = Math.min(buzzListItem.getCommentList().size(), buzzListItem.getCommentNumber());
        }
        // Caps the preview at one row, so 3 becomes 1. A null list or a count of zero leaves 0 and
        // adds nothing.
        commentReceived = Math.min(commentReceived, 1);

        for (int commentPosition = 0; commentPosition < commentReceived; commentPosition++) {
            BuzzListCommentItem commentItem = buzzListItem.getCommentList().get(commentPosition);
            CommentItemBuzz commentBuzzItem = new CommentItemBuzz(mBILView.getContext());
            commentBuzzItem.updateView(commentItem, buzzListItem.getBuzzId(), (buzzListItem.getIsApproved() == 1),
                    token, mCommentAvatarSize, mCommentAvatarSize, buzzPosition, commentPosition, listener,
                    onDeleteSubCommentListener, false, false, buzzListItem);
            commentBuzzItem.setBaseBuzzListFragment(buzzListFragment);
            commentBuzzItem.setMyProfileFragment(myProfileFragment);
            commentBuzzItem.setBackgroundResource(R.drawable.list_middle_without_top);
            // Insert index 3 + position matches the indexes the removal step above clears on the
            // next update.
            mBILView.addView(commentBuzzItem, POSITION_COMMENT_1 + commentPosition);
        }

        // More than one comment means the preview is incomplete.
        if (buzzListItem.getCommentNumber() > 1) {
            mRelativeShowMoreResponses.setVisibility(View.VISIBLE);

            if (buzzListItem.getIsApproved() == 1) {
                mRelativeShowMoreResponses.setOnClickListener(showMoreListener);
            } else {
                // Cleared rather than left alone, so a listener set for an approved item in an
                // earlier update does not stay on this reused frame.
                mRelativeShowMoreResponses.setOnClickListener(null);
            }

        } else {
            mRelativeShowMoreResponses.setVisibility(View.GONE);
        }
    }

    void setOnClick(View.OnClickListener onClick) {
        mLLBuzzItemStatistic.setOnClickListener(onClick);
    }
}
