/*
 * Finishes an add-to-favorite request for the buzz list. On a success code it takes the buzz at
 * the position recorded by the adapter's favorite handler, flags every listed buzz by that same
 * user as favorite, saves the user id in the favorite preferences, raises the own favorite count
 * and redraws the list. It then opens a confirm dialog whose yes button replaces the list with the
 * gift picker aimed at that user, with the list fragment as its target. The handler's in-progress
 * flag is cleared on every call, while the stored position is reset to -1 only after a handled
 * success.
 */
package us.dalsano.chat.ui.buzz.list.response;

import android.content.DialogInterface;

import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.response.AddFavoriteResponse;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.entity.GiftCategories;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.gift.ChooseGiftToSend;
import us.dalsano.chat.util.preferece.FavouritedPrefers;
import us.dalsano.chat.util.preferece.UserPreferences;

class HandleAddFavoriteResponse {

    private static final int REQUEST_GIFT = 5000;

    HandleAddFavoriteResponse() {
    }

    void handleAddFavoriteResponse(AddFavoriteResponse response, BaseBuzzListFragment baseFrag) {
        // The stored position must lie in [0, item count), since the list may have shrunk or been
        // reloaded while the request was pending; -1 is the "nothing pending" value set below.
        if (response.getCode() == 0
                && baseFrag.getBuzzListAdapterRef().getBuzzListAdapterRefCallbacks().getBuzzListAdapterHandleFavorite()
                .getIsAddingToFavorites()
                && baseFrag.getBuzzListAdapterRef().getBuzzListAdapterRefCallbacks().getBuzzListAdapterHandleFavorite()
                .getPositionAddingToFavorite() < baseFrag.getBuzzListAdapter().getItemCount()
                && baseFrag.getBuzzListAdapterRef().getBuzzListAdapterRefCallbacks().getBuzzListAdapterHandleFavorite()
                .getPositionAddingToFavorite() > -1) {
            BuzzListItem buzzListItem = baseFrag.getBuzzListAdapter().getItem(baseFrag.getBuzzListAdapterRef()
                    .getBuzzListAdapterRefCallbacks().getBuzzListAdapterHandleFavorite().getPositionAddingToFavorite());

            if (buzzListItem != null) {
                // mark every buzz of this user as favorite
                List<BuzzListItem> listItem = baseFrag.getBuzzListAdapter().getListItems();
                for (BuzzListItem item : listItem) {
                    // User ids are compared ignoring case, so "Ab" and "ab" count as the same
                    // poster and both get flagged.
                    if (item.getUserId().equalsIgnoreCase(buzzListItem.getUserId())) {
                        item.setIsFavorite(1);
                    }
                }
                String userId = buzzListItem.getUserId();
                FavouritedPrefers.getInstance().saveFav(userId);
                // Increase my favorite count
                UserPreferences.getInstance().increaseFavorite();
                // Redraws every row, because the loop above may have changed several items, not
                // only the tapped one.
                baseFrag.getBuzzListAdapter().notifyDataSetChanged();

                // The dialog needs the item's user name and id, so it is shown only when an item
                // was found.
                showDialogAddFavoriteSuccess(buzzListItem, baseFrag);
                // reset param
                baseFrag.getBuzzListAdapterRef().getBuzzListAdapterRefCallbacks().getBuzzListAdapterHandleFavorite()
                        .setPositionAddingToFavorite(-1);
            }
        }

        // Runs for error codes and stale positions too, so a failed request does not leave the
        // handler stuck in its adding state.
        baseFrag.getBuzzListAdapterRef().getBuzzListAdapterRefCallbacks().getBuzzListAdapterHandleFavorite()
                .setIsAddingToFavorites(false);
    }

    private void showDialogAddFavoriteSuccess(final BuzzListItem addingItem, final BaseBuzzListFragment baseFrag) {
        // The message format string receives the user name as its only argument.
        String strMessage = String.format(baseFrag.getString(R.string.profile_add_to_favorites_message), addingItem.getUserName());
        CustomConfirmDialog dialog = new CustomConfirmDialog(baseFrag.getActivity(),
                baseFrag.getString(R.string.profile_add_to_favorites_title), strMessage, true);

        dialog.setOnButtonClick(new CustomConfirmDialog.OnButtonClickListener() {
            @Override
            public void onYesClick() {
                showGiveGiftFragment(addingItem, baseFrag);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        dialog.show();
    }

    private void showGiveGiftFragment(final BuzzListItem addingItem, final BaseBuzzListFragment baseFrag) {
        // The gift picker opens on the all-gifts category built here rather than one taken from
        // the buzz.
        GiftCategories category = new GiftCategories("get_all_gift", 0,
                baseFrag.getResources().getString(R.string.give_gift_all_title), 1);

        ChooseGiftToSend fragment = ChooseGiftToSend.newInstance(addingItem.getUserId(), addingItem.getUserName(), category);
        // Whatever the gift screen returns is delivered to the list fragment under REQUEST_GIFT.
        fragment.setTargetFragment(baseFrag, REQUEST_GIFT);
        baseFrag.replaceFragment(fragment);
    }

}
