/*
 * The actions a buzz row sends out, each keyed by the row's position in the list.
 */
package us.dalsano.chat.ui.buzz.item;

import us.dalsano.chat.entity.BuzzListItem;

/** The actions on a buzz item, by the item's position. */
public interface OnActionBuzzListener {
    void deleteBuzzAt(int position);

    void chatWithUserAt(int position);

    void viewDetailPictureAt(int position);

    void viewBuzzDetailAt(int position);

    void likeBuzzAt(int position);

    void openLikeAndPostCommentAt(int position);

    void showUserInfoAt(int position);

    void handleFavorite(int position);

    /**
     * The only action that takes no position.
     */
    void reportBuzz();

    void openImageProfile(BuzzListItem buzz, int position);

    void chatVideoNow(int position);
}
