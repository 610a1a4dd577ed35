/*
 * Handles the actions raised from comment rows on the buzz detail screen: deleting a comment after
 * confirmation, loading more replies under a comment, and starting a reply. Each handler first
 * records the comment it acts on in the shared BuzzDetail state, such as the working position,
 * comment id or comment position. The server requests read the session token from UserPreferences
 * and go out through BuzzDetail.restartRequestServer, which takes an integer request id.
 */
package us.dalsano.chat.ui.buzz.detail;

import android.content.DialogInterface;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.DeleteCommentRequest;
import us.dalsano.chat.connection.request.ListSubCommentRequest;
import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.ui.buzz.detail.gui.BuzzDetailFooter;
import us.dalsano.chat.ui.buzz.item.OnActionCommentListener;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

public class BuzzDetailOnActionCommentListener implements OnActionCommentListener {

    private BuzzDetail mBuzzDetail;

    /*package*/
    BuzzDetailOnActionCommentListener(final BuzzDetail buzzDetail) {
        super();
        mBuzzDetail = buzzDetail;
    }

    @Override
    public void onDeleteComment(int buzzPosition, int commentPosition) {
        // The position is stored in BuzzDetail first and then read back to look up the row.
        // getItem returns null for a position at or past the end of the list, and in that case no
        // dialog opens.
        mBuzzDetail.setWorkingCommentPositionInBuzz(commentPosition);
        BuzzListCommentItem currentSubComment = (BuzzListCommentItem) mBuzzDetail.getCommentsListAdapter().getItem(
                mBuzzDetail.getWorkingCommentPositionInBuzz());

        if (null != currentSubComment) {
            showDialogConfirmDeleteComment(currentSubComment);
        }
    }

    /**
     * The dialog's Yes handler captures the comment passed in here, so the delete uses the id of
     * the comment that was tapped. The cancel handler does nothing.
     */
    private void showDialogConfirmDeleteComment(final BuzzListCommentItem currentComment) {
        final CustomConfirmDialog customConfirmDialog = new CustomConfirmDialog(mBuzzDetail.getActivity(), "",
                mBuzzDetail.getString(R.string.timeline_delete_comment), true);
        customConfirmDialog.setOnButtonClick(new CustomConfirmDialog.OnButtonClickListener() {
            @Override
            public void onYesClick() {
                // The request carries the token, the id of the buzz shown in BuzzDetail, and the
                // comment's cmt_id.
                DeleteCommentRequest request = new DeleteCommentRequest(UserPreferences.getInstance().getToken(),
                        mBuzzDetail.getBuzzListItem().getBuzzId(), currentComment.cmt_id);
                mBuzzDetail.restartRequestServer(4, request);
            }

        });
        customConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        customConfirmDialog.show();
    }

    /**
     * The caller supplies skip, the number of replies already shown. take is BuzzDetail's page
     * size.
     */
    @Override
    public void onShowMoreComment(int position, String parentId, final int skip, final int buzzPosition, int type) {
        // The same position is stored as both the working position and the comment position.
        // parentId becomes the current comment id, and the request below reads it back from
        // BuzzDetail.
        mBuzzDetail.setWorkingCommentPositionInBuzz(position);
        mBuzzDetail.setCommentId(parentId);
        mBuzzDetail.setCommentPosition(position);
        startRequestListSubComment(mBuzzDetail.getBuzzId(), mBuzzDetail.getCommentId(), skip, mBuzzDetail.getBuzzDetailTake());
    }

    private void startRequestListSubComment(String buzzId, String commentId, int skip, int take) {
        ListSubCommentRequest listSubCommentRequest = new ListSubCommentRequest(UserPreferences
                .getInstance().getToken(), buzzId, commentId, skip, take);
        mBuzzDetail.restartRequestServer(11, listSubCommentRequest);
    }

    @Override
    public void onReplyComment(String commentId, int commentPosition, int buzzPosition, int buzzType) {
        // Switching the footer to sub-comment mode makes its next send go out as a reply to commentId
        // rather than as a new comment.
        mBuzzDetail.getBuzzDetailMain().getBuzzDetailListView().getBuzzDetailFooter()
                .setInputCommentHint(BuzzDetailFooter.INPUT_TYPE_SUB_COMMENT);
        // The footer's send reads this id back through BuzzDetail.getCommentId, so it must be set
        // before the user sends the reply.
        mBuzzDetail.setCommentId(commentId);
        mBuzzDetail.setCommentPosition(commentPosition);
        Utility.showDelayKeyboard(mBuzzDetail.getBuzzDetailMain().getBuzzDetailListView()
                .getBuzzDetailFooter().getEtInputComment(), 0);
    }
}
