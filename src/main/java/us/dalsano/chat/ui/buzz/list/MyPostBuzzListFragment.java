/*
 * Loads the user's own buzzes into the shared buzz list, page by page, and marks the list as the
 * user type for the base class.
 */
package us.dalsano.chat.ui.buzz.list;

import androidx.loader.content.Loader;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.request.BuzzListRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The user's own buzzes. */
public class MyPostBuzzListFragment extends BaseBuzzListFragment {

    public MyPostBuzzListFragment() {
        // Set in the constructor, before any lifecycle callback the base class gets.
        mListType = ListType.USER;
    }

    @Override
    public int getBuzzListLoaderId() {
        return 103;
    }

    @Override
    protected RequestParams getRequestParams(int take, int skip) {
        // The request takes skip before take, unlike this method's parameter order.
        return new BuzzListRequest(UserPreferences.getInstance().getToken(), BuzzListRequest.KIND_MINE, skip, take);
    }

    @Override
    public void onRefreshCompleted() {
        hideLoading();
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
