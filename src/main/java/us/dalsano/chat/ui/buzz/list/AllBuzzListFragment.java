/*
 * Loads every user's buzzes into the shared buzz list, one page per request, and hides the loading
 * view once a refresh is done.
 */
package us.dalsano.chat.ui.buzz.list;

import androidx.loader.content.Loader;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.request.BuzzListRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.util.preferece.UserPreferences;

/** All the users' buzzes. */
public class AllBuzzListFragment extends BaseBuzzListFragment {

    @Override
    public int getBuzzListLoaderId() {
        // Differs from the other lists' ids (100, 102, 103), so each list runs its own loader.
        return 101;
    }

    @Override
    protected RequestParams getRequestParams(int take, int skip) {
        // The request takes skip before take, the reverse of this method's parameter order.
        return new BuzzListRequest(UserPreferences.getInstance().getToken(), BuzzListRequest.KIND_ALL, skip, take);
    }

    @Override
    public void onRefreshCompleted() {
        hideLoading();
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
