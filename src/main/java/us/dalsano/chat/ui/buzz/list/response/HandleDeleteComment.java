/*
 * Drops a deleted comment from the working buzz after a success code: the comment at the stored
 * position in that buzz is removed, the buzz's comment count is lowered, the list is redrawn and,
 * if a listener is set, the buzz and the removed comment's id are passed on. Error codes show an
 * alert instead.
 */
package us.dalsano.chat.ui.buzz.list.response;

import java.util.ArrayList;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.response.DeleteCommentResponse;
import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;

class HandleDeleteComment {

    HandleDeleteComment() {
    }

    void handleDeleteComment(final DeleteCommentResponse response, final BaseBuzzListFragment baseFrag) {
        if (response.getCode() == 0) {
            BuzzListItem item = baseFrag.getBuzzListAdapter().getItem(baseFrag.getBuzzListAdapterRef()
                    .getBuzzListAdapterRefCallbacks().getWorkingBuzzPosition());

            if (item != null) {
                ArrayList<BuzzListCommentItem> comments = item.getCommentList();

                // The stored comment position must be below the list size, e.g. position 3 needs
                // at least 4 comments; otherwise nothing changes and no error is shown.
                if (comments != null && comments.size() > baseFrag.getBuzzListAdapterRef()
                        .getBuzzListAdapterOnActionCommentListener().getWorkingCommentPositionInBuzz()) {
                    BuzzListCommentItem removedComment = comments.remove(baseFrag.getBuzzListAdapterRef()
                            .getBuzzListAdapterOnActionCommentListener().getWorkingCommentPositionInBuzz());
                    int commentNumber = item.getCommentNumber() - 1;
                    // Clamped so a count already at 0 stays 0 instead of becoming -1.
                    if (commentNumber < 0) commentNumber = 0;
                    item.setCommentNumber(commentNumber);

                    // Redrawn before the listener is told, so this list shows the removal first.
                    baseFrag.getBuzzListAdapter().notifyDataSetChanged();
                    if (baseFrag.getOnActionNoRefresh() != null) {
			  // refresh buzz in another view
                        baseFrag.getOnActionNoRefresh().onDeleteCommentSuccess(item, removedComment.cmt_id);
                    }
                }
            }
            return;
        } else {
            ErrorApiDialog.showAlert(baseFrag.getActivity(), R.string.common_error, response.getCode());
        }

    }

}
