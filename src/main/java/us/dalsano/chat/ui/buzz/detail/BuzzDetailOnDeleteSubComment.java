/*
 * Deletes a reply from a buzz's detail after the user confirms it. onDeleteSubComment only builds
 * and shows the dialog; its button starts the request on BuzzDetail's LOADER_DELETE_SUB_COMMENT
 * loader, and the detail handles the answer.
 */
package us.dalsano.chat.ui.buzz.detail;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.DeleteSubCommentRequest;
import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.ui.buzz.item.OnDeleteSubCommentListener;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Asks before a buzz's detail deletes a reply; the detail reloads once it is gone. */
class BuzzDetailOnDeleteSubComment implements OnDeleteSubCommentListener {
    /**
     * The detail that owns the loader and supplies the buzz id and the context for the dialog.
     */
    private final BuzzDetail mBuzzDetail;

    BuzzDetailOnDeleteSubComment(BuzzDetail buzzDetail) {
        mBuzzDetail = buzzDetail;
    }

    @Override
    public void onDeleteSubComment(int commentPosition, final BuzzListCommentItem comment,
                                   final BuzzListCommentItem subComment) {
        CustomConfirmDialog dialog = new CustomConfirmDialog(mBuzzDetail.getActivity(), "",
                mBuzzDetail.getString(R.string.timeline_delete_reply), true);
        // The request names the buzz, the parent comment's cmt_id and the reply's cmt_id; the
        // comment position is not sent.
        dialog.setOnButtonClick(() -> mBuzzDetail.restartRequestServer(BuzzDetail.LOADER_DELETE_SUB_COMMENT,
                new DeleteSubCommentRequest(UserPreferences.getInstance().getToken(), mBuzzDetail.getBuzzId(),
                        comment.cmt_id, subComment.cmt_id)));
        dialog.show();
    }
}
