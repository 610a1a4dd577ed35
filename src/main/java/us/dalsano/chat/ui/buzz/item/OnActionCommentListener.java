/*
 * The actions a comment row sends to its handler.
 */
package us.dalsano.chat.ui.buzz.item;

/** The actions on a comment row. */
public interface OnActionCommentListener {
    void onDeleteComment(int buzzPosition, int commentPosition);

    /**
     * skip is the number of replies already shown under the comment.
     */
    void onShowMoreComment(int commentPosition, String commentId, int skip, int buzzPosition, int buzzType);

    void onReplyComment(String commentId, int commentPosition, int buzzPosition, int buzzType);
}
