/*
 * Loads the buzzes of followed users into the shared buzz list, page by page, and marks the list
 * as the favourites type so the base class can treat it that way.
 */
package us.dalsano.chat.ui.buzz.list;

import androidx.loader.content.Loader;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.request.BuzzListRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The buzzes of the users one follows (has added to the favourites). */
public class FollowerBuzzListFragment extends BaseBuzzListFragment {

    public FollowerBuzzListFragment() {
        // Set in the constructor, so the type is already in place before any lifecycle callback of
        // the base class runs.
        mListType = ListType.FAVORITES;
    }

    @Override
    public int getBuzzListLoaderId() {
        return 102;
    }

    @Override
    protected RequestParams getRequestParams(int take, int skip) {
        // The request takes skip before take, the reverse of this method's parameters.
        return new BuzzListRequest(UserPreferences.getInstance().getToken(), BuzzListRequest.KIND_FOLLOWING, skip, take);
    }

    @Override
    public void onRefreshCompleted() {
        hideLoading();
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
