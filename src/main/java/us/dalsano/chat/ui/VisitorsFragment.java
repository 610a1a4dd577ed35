package us.dalsano.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.PeopleListRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.entity.PeopleConnection;
import us.dalsano.chat.ui.connection.BasePeopleListFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Visitors: people who opened the current user's profile, latest first, fetched with the "lst_chk_out" list type. */
public class VisitorsFragment extends BasePeopleListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListType = ListType.WHO_CHECKS_OUT_ME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visitors, container, false);
    }

    @Override
    protected RequestParams getRequestParams(int take, int skip) {
        return new PeopleListRequest("lst_chk_out", UserPreferences.getInstance().getToken(), skip, take);
    }

    @Override
    protected RequestParams getRequestParamsLoadMore() {
        return null;
    }

    @Override
    protected Response loadMoreResponse(ResponseData response) {
        return null;
    }

    @Override
    protected String getHeaderListView() {
        return getString(R.string.footprints_title_visitors);
    }

    /** An empty page ends the list: the tab's badge shows how many people it holds. */
    @Override
    protected void onRefreshCompleted(List<PeopleConnection> list, int count) {
        if (getOnFootprintUpdateItem() != null) {
            getOnFootprintUpdateItem().onWhoFootprints(count);
        }
    }

    @Override
    protected void onRemoveItem() {
    }

    @Override
    protected boolean isControlNavigation() {
        return false;
    }
}
