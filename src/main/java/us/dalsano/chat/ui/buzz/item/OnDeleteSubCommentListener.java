package us.dalsano.chat.ui.buzz.item;

import us.dalsano.chat.entity.BuzzListCommentItem;

/** Deletes a reply shown under the comment at commentPosition. */
public interface OnDeleteSubCommentListener {
    /**
     * comment is the parent; subComment is the reply to delete.
     */
    void onDeleteSubComment(int commentPosition, BuzzListCommentItem comment, BuzzListCommentItem subComment);
}
