package us.dalsano.chat.ui.buzz;

import us.dalsano.chat.entity.BuzzListItem;

/** Told when a buzz list asks the other views to reload. */
public interface OnActionRefresh {
    void onBuzzRefresh();

    /**
     * Hands over the buzz itself, so the receiver can add it without fetching.
     */
    void AddBuzzFromFavorite(BuzzListItem buzz);
}
