/*
 * Binds a buzz item's statistics row: like and comment counts, the like icon, and the "chat video
 * now" button. The constructor forces the statistics section visible, and each `updateView` or
 * `setClickChatVideoNow` call rebinds the views for the current item.
 */
package us.dalsano.chat.ui.buzz.item;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.BuzzListItem;

final class BuzzItemStatistic {

    private TextView mTextViewLikeNumber;
    private TextView mTextViewCommentNumber;
    private TextView tvChatVideoNow;

    BuzzItemStatistic(BuzzItemListView listView) {

        RelativeLayout mLLBuzzItemStatistic = listView.findViewById(R.id.buzz_item_statistic);
        mLLBuzzItemStatistic.setVisibility(View.VISIBLE);

        mTextViewLikeNumber = listView.findViewById(R.id.frame_like_number_list_buzz);
        mTextViewCommentNumber = listView.findViewById(R.id.frame_comment_number_list_buzz);
        tvChatVideoNow = listView.findViewById(R.id.tv_chat_video_now);
    }

    void updateView(BuzzListItem buzzListItem) {
        mTextViewLikeNumber.setText(String.valueOf(buzzListItem.getLikeNumber()));
        mTextViewCommentNumber.setText(String.valueOf(buzzListItem.getCommentNumber()));

        // Only 0 counts as not liked. Any other value shows the liked icon.
        if (buzzListItem.getIsLike() == 0) {
            mTextViewLikeNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_unlike, 0, 0, 0);
        } else {
            mTextViewLikeNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_like, 0, 0, 0);
        }
    }

    void setOnClick(View.OnClickListener onClick) {
    	mTextViewLikeNumber.setOnClickListener(onClick);
    }

    void setClickChatVideoNow(BuzzListItem buzzListItem,
                              boolean isMoment,
                              boolean buzzOwner,
                              View.OnClickListener onClickListener) {

        // The button appears only when all three hold: the item is a moment, the viewer is not the
        // owner, and a video call is waiting. If any one fails, it is hidden with GONE so it takes
        // no space.
        if(!isMoment || buzzOwner || !buzzListItem.isVideoCallWaiting()) {
            tvChatVideoNow.setVisibility(View.GONE);
        } else {
            tvChatVideoNow.setVisibility(View.VISIBLE);
        }

        // The listener is attached even when the button is hidden. It simply cannot be tapped
        // while gone.
        tvChatVideoNow.setOnClickListener(onClickListener);
    }
}
