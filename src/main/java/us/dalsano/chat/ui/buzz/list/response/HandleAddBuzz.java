/*
 * Handles the server's answer to posting a new buzz. On code 0 it closes the status composer if it
 * is open and stores the new buzz id on the fragment. A follower list then asks the tab callback
 * to return to the local tab with that id, and any other list clears its adapter and reloads from
 * the first page. Any nonzero code shows an error dialog with that code.
 */
package us.dalsano.chat.ui.buzz.list.response;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.response.AddBuzzResponse;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.buzz.list.FollowerBuzzListFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;

/**
 * Class handles the add buzz response
 * 
 */
class HandleAddBuzz {
    /**
     * Handle result of adding a buzz
     */
    void handleAddBuzz(final AddBuzzResponse response, final BaseBuzzListFragment baseFrag) {
        if (response.getCode() == 0) {
            if (baseFrag.getBuzzListPost().getOpenShareMyStatus()) {
                baseFrag.getBuzzListPost().closeShareMyStatusView();
            }

            // The id is stored before the branch below so that getNewBuzzID returns it to the tab
            // callback.
            baseFrag.setNewBuzzID(response.getBuzzId());

            if (baseFrag instanceof FollowerBuzzListFragment) {
                // A follower list does not reload itself, so without a tab callback nothing
                // further happens after the id is stored.
                if (baseFrag.getBuzzFragTabCallBack() != null) {
                    baseFrag.getBuzzFragTabCallBack().returnToLocalTab(baseFrag.getNewBuzzID());
                }
            } else {
                baseFrag.getBuzzListAdapter().clearAllData();
                baseFrag.startRequestServer(baseFrag.getBuzzFirstSkip(), baseFrag.getBuzzTake());
            }
        } else {
            ErrorApiDialog.showAlert(baseFrag.getActivity(), R.string.common_error, response.getCode());
        }
    }
}
