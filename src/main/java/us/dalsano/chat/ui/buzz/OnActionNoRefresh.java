package us.dalsano.chat.ui.buzz;

import us.dalsano.chat.entity.BuzzListItem;

/** Told of a change made in one buzz list, so another view can show it without reloading. */
public interface OnActionNoRefresh {
    void onAddBuzzSuccess(BuzzListItem buzz);

    void onDeleteBuzzSuccess(BuzzListItem buzz);

    /**
     * isLike is 1 for liked and 0 otherwise, as BuzzListItem keeps it.
     */
    void onLikeSuccess(BuzzListItem buzz, int isLike, int likeNumber);

    void onAddCommentSuccess(BuzzListItem buzz);

    void onDeleteCommentSuccess(BuzzListItem buzz, String commentId);
}
