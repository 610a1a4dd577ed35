/*
 * Shows a yes/no dialog for deleting a buzz or a comment. Only on yes does it restart server
 * request 1 or 2 through the fragment, with the stored token.
 */
package us.dalsano.chat.ui.buzz.list.adapter;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.DeleteBuzzRequest;
import us.dalsano.chat.connection.request.DeleteCommentRequest;
import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Asks before a buzz list deletes a buzz (request 1) or a comment (request 2). */
final class DialogFactory {

    static void showDialogConfirmDeleteBuzz(final BuzzListItem buzz, final BaseBuzzListFragment baseFrag) {
        confirm(baseFrag, R.string.timeline_delete_buzz, () -> baseFrag.restartRequestServer(1,
                new DeleteBuzzRequest(UserPreferences.getInstance().getToken(), buzz.getBuzzId())));
    }

    static void showDialogConfirmDeleteComment(final BuzzListItem buzz, final BuzzListCommentItem comment,
                                               final BaseBuzzListFragment baseFrag) {
        // The delete request carries both the buzz id and the comment id.
        confirm(baseFrag, R.string.timeline_delete_comment, () -> baseFrag.restartRequestServer(2,
                new DeleteCommentRequest(UserPreferences.getInstance().getToken(), buzz.getBuzzId(), comment.cmt_id)));
    }

    private static void confirm(BaseBuzzListFragment baseFrag, int messageId, CustomConfirmDialog.OnButtonClickListener onYes) {
        // The dialog has an empty title, and its message comes from the fragment's strings;
        // getActivity is null if the fragment has been detached.
        CustomConfirmDialog dialog = new CustomConfirmDialog(baseFrag.getActivity(), "", baseFrag.getString(messageId), true);
        dialog.setOnButtonClick(onYes);
        dialog.show();
    }
}
