/*
 * Removes the buzz at the adapter's working position after a successful delete, tells the
 * no-refresh listener if one is set so another view can drop it too, and redraws the list; an
 * error code shows an alert and leaves the list unchanged.
 */
package us.dalsano.chat.ui.buzz.list.response;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.response.DeleteBuzzResponse;
import us.dalsano.chat.entity.BuzzListItem;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;

class HandleDeleteBuzz {

    HandleDeleteBuzz() {
    }

    void handleDeleteBuzz(final DeleteBuzzResponse response, final BaseBuzzListFragment baseFrag) {
        if (response.getCode() == 0) {
            // The working position is read when the response arrives, so it must still point at
            // the deleted buzz; the removed item is what gets forwarded.
            BuzzListItem removedBuzz = baseFrag.getBuzzListAdapter().remove(baseFrag.getBuzzListAdapterRef()
                    .getBuzzListAdapterRefCallbacks().getWorkingBuzzPosition());
            if (baseFrag.getOnActionNoRefresh() != null) {
                // refresh buzz in another view
                baseFrag.getOnActionNoRefresh().onDeleteBuzzSuccess(removedBuzz);
            }
            baseFrag.getBuzzListAdapter().notifyDataSetChanged();
        } else {
            ErrorApiDialog.showAlert(baseFrag.getActivity(), R.string.common_error, response.getCode());
        }
    }

}
