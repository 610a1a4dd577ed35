/*
 * After the server confirms a removal from the favourites, clears the favourite mark on every
 * listed buzz by that user, drops the user from the stored favourites, lowers the saved favourite
 * count and redraws the list. A non-zero code shows an error alert and changes nothing.
 */
package us.dalsano.chat.ui.buzz.list.response;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.response.RemoveFavoriteResponse;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.preferece.FavouritedPrefers;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Unmarks every buzz of the user taken out of the favourites. */
class HandleRemoveFavoriteResponse {

    void handleRemoveFavoriteResponse(RemoveFavoriteResponse response, BaseBuzzListFragment baseFrag) {
        if (response.getCode() != 0) {
            ErrorApiDialog.showAlert(baseFrag.getActivity(), R.string.common_error, response.getCode());
            return;
        }
        // The response does not carry the user, so the id is read back from the adapter's
        // favourite handler.
        String userId = baseFrag.getBuzzListAdapterRef().getBuzzListAdapterRefCallbacks()
                .getBuzzListAdapterHandleFavorite().getRemovingUserId();
        for (BuzzListItem item : baseFrag.getBuzzListAdapter().getListItems()) {
            if (item.getUserId().equalsIgnoreCase(userId)) {
                item.setIsFavorite(0);
            }
        }
        FavouritedPrefers.getInstance().removeFav(userId);
        UserPreferences preferences = UserPreferences.getInstance();
        // Clamped so that a stored count already at 0 stays 0 instead of going to -1.
        preferences.saveNumberFavorite(Math.max(0, preferences.getNumberFavorite() - 1));
        baseFrag.getBuzzListAdapter().notifyDataSetChanged();
    }
}
