/*
 * Handles comment actions from rows of the buzz list. A delete records the buzz position on the
 * shared callbacks object and the comment position here, then asks for confirmation through a
 * dialog. Reply and show-more both open the buzz detail fragment, and only reply passes along the
 * comment to answer.
 */
package us.dalsano.chat.ui.buzz.list.adapter;

import java.util.ArrayList;

import us.dalsano.chat.entity.BuzzListCommentItem;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.ui.buzz.item.OnActionCommentListener;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;

public final class BuzzListAdapterOnActionCommentListener implements OnActionCommentListener {

    /**
     * Comment index targeted by the last delete request, starting at 0 and read back through
     * getWorkingCommentPositionInBuzz.
     */
    private int mWorkingCommentPositionInBuzz = 0;

    private BaseBuzzListFragment mBaseFrag;

    private BuzzListAdapterRef mBuzzListAdapterRef;

    BuzzListAdapterOnActionCommentListener(final BuzzListAdapterRef buzzListAdapterRef, final BaseBuzzListFragment baseFrag) {
        mBaseFrag = baseFrag;
        mBuzzListAdapterRef = buzzListAdapterRef;
    }

    public int getWorkingCommentPositionInBuzz() {
        return mWorkingCommentPositionInBuzz;
    }

    @Override
    public void onDeleteComment(int buzzPosition, int commentPosition) {
        deleteComment(buzzPosition, commentPosition);
    }

    private void deleteComment(int buzzPosition, int commentPosition) {
        mBuzzListAdapterRef.getBuzzListAdapterRefCallbacks().setWorkingBuzzPosition(buzzPosition);
        mWorkingCommentPositionInBuzz = commentPosition;
        BuzzListItem mBuzzItem = mBuzzListAdapterRef.getBuzzListAdapter().getItem(buzzPosition);
        if (mBuzzItem != null) {
            ArrayList<BuzzListCommentItem> mListComment = mBuzzItem.getCommentList();
            if (mListComment != null) {
                // The dialog appears only when the buzz, its comment list and the indexed comment
                // all exist; otherwise the call just records the two positions.
                if (commentPosition < mListComment.size()) {
                    DialogFactory.showDialogConfirmDeleteComment(mBuzzItem, mListComment.get(commentPosition), mBaseFrag);
                }
            }
        }
    }

    @Override
    public void onReplyComment(String commentId, int commentPosition, int buzzPosition, int buzzType) {
        navigateToBuzzDetail(true,commentId,buzzPosition,commentPosition);
    }

    @Override
    public void onShowMoreComment(int commentPosition, String commentId, int skip, int buzzPosition, int buzzType) {
       navigateToBuzzDetail(false,commentId,buzzPosition,commentPosition);
    }

    private void navigateToBuzzDetail(boolean isFromReply,String commentId,int buzzPosition,int commentPosition){
        BuzzListItem buzzItem = mBuzzListAdapterRef.getBuzzListAdapter().getItem(buzzPosition);
        // A buzz whose approval flag is 0 never opens the detail view, for reply or show-more
        // alike.
        if (buzzItem.getIsApproved() == 0) {
            return;
        }

        BuzzDetail buzzDetail;
        // In reply mode the comment position is passed shifted by one, so the first comment
        // (position 0) goes in as 1.
        if(isFromReply){
            // action 1 opens the detail in reply mode
            buzzDetail= BuzzDetail.newInstance(buzzItem.getBuzzId(),
                    1, commentId, commentPosition + 1);
        }else{
            buzzDetail= BuzzDetail.newInstance(buzzItem.getBuzzId());
        }
        // The buzz id is handed to the list fragment through setResumeBuzzID before the list is
        // replaced by the detail view.
        mBaseFrag.setResumeBuzzID(buzzItem.getBuzzId());
        mBaseFrag.replaceFragment(buzzDetail, "buzz_detail");
    }
}
