/*
 * Sets the hint of a buzz item's new-comment input, showing the points cost of commenting or a
 * free-comment hint. The choice is remade on every `updateView` call.
 */
package us.dalsano.chat.ui.buzz.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.MessageFormat;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.preferece.UserPreferences;

final class BuzzItemInputNewComment {
    private TextView mTextViewInputNewComment;
    private ViewGroup mBILView;

    BuzzItemInputNewComment(BuzzItemListView listView) {
        mBILView = listView;

        mTextViewInputNewComment = listView.findViewById(R.id.input_new_comment_list_buzz);
    }

    void updateView(BuzzListItem buzzListItem) {
        mTextViewInputNewComment.setLongClickable(false);

        String userId = buzzListItem.getUserId();
        String currentUserId = UserPreferences.getInstance().getUserId();
        int commentPoint = buzzListItem.getCommentPoint();
        LogUtils.e("point", "commentPoint1: " + commentPoint);
        // The points hint needs both a nonzero cost and a viewer who is not the buzz's author. The
        // author, or a cost of 0, gets the free hint.
        if (commentPoint != 0 && !currentUserId.equals(userId)) {
            String messageFormat = mBILView.getResources().getString(R.string.timeline_comment_point_hint);
            // `MessageFormat` substitutes the point count into the string resource pattern.
            mTextViewInputNewComment.setHint(MessageFormat.format(messageFormat, commentPoint));
        } else {
            mTextViewInputNewComment.setHint(mBILView.getResources().getString(R.string.timeline_comment_hint_free));
        }
    }

    void setOnClick(View.OnClickListener onClick) {
        mTextViewInputNewComment.setOnClickListener(onClick);
    }
}
