package us.dalsano.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.PeopleListRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.entity.PeopleConnection;
import us.dalsano.chat.ui.connection.BasePeopleListFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/** A list of HistoryFragment's tabs: the people of one list type, latest first, counted on the tab's badge. */
abstract class FootprintListFragment extends BasePeopleListFragment {
    /**
     * mType becomes the base class's mListType in onCreate, before the list loads.
     */
    private final ListType mType;
    private final int mLayout;
    private final String mApi;
    private final int mHeader;

    FootprintListFragment(ListType type, int layout, String api, int header) {
        mType = type;
        mLayout = layout;
        mApi = api;
        mHeader = header;
    }

    /** Shows the number of people the list holds on the tab's badge. */
    protected abstract void showCount(HistoryFragment.OnFootprintUpdateItem badge, int count);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListType = mType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mLayout, container, false);
    }

    @Override
    protected RequestParams getRequestParams(int take, int skip) {
        // PeopleListRequest takes skip before take, the reverse of this method's order.
        return new PeopleListRequest(mApi, UserPreferences.getInstance().getToken(), skip, take);
    }

    @Override
    protected RequestParams getRequestParamsLoadMore() {
        // No separate load-more request; loadMoreResponse also returns null.
        return null;
    }

    @Override
    protected Response loadMoreResponse(ResponseData response) {
        return null;
    }

    @Override
    protected String getHeaderListView() {
        return getString(mHeader);
    }

    /** An empty page ends the list: the tab's badge shows how many people it holds. */
    @Override
    protected void onRefreshCompleted(List<PeopleConnection> list, int count) {
        // The badge updates only while a listener is set. Otherwise the count is dropped.
        if (getOnFootprintUpdateItem() != null) {
            showCount(getOnFootprintUpdateItem(), count);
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
