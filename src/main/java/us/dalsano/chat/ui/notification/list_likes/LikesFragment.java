/*
 * Shows the user's notifications as a paged list in a swipe-refresh recycler view. initView builds
 * an empty adapter and sends the first request with no time. receiveResponse then either replaces
 * the list or appends to it. Two flags tie the steps together. isRefreshing, set by
 * pull-to-refresh, chooses replace over append. isCanLoadMore lets at most one scroll-triggered
 * request run at a time, and it stops paging once a page comes back empty. Each later page is
 * requested from the time of the last item shown.
 */
package us.dalsano.chat.ui.notification.list_likes;

import android.view.View;

import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.NotificationRequest;
import us.dalsano.chat.connection.response.NotificationResponse;
import us.dalsano.chat.custom_view.AppScrollListener;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.entity.NotificationItem;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.notification.BaseNotificationListFragment;
import us.dalsano.chat.ui.notification.NotificationPageFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

public class LikesFragment extends BaseNotificationListFragment implements ResponseReceiver {

    /**
     * Every likes request, first page or later page, uses this loader id; receiveResponse destroys
     * the loader by this id once a result arrives.
     */
    public static final int LOADER_LIST_LIKES = 1;

    private RecyclerSwipeRefreshView rvListLikes;

    private LikesAdapter adapter;

    /**
     * Starts false and only becomes true after a non-empty page. It is cleared before each
     * load-more request and on an empty page, so scrolling cannot start a second request while one
     * is pending.
     */
    private boolean isCanLoadMore;

    /**
     * Cleared on error and once a page has been applied. An empty page returns early and leaves it
     * set, so the next non-empty page still replaces the list.
     */
    private boolean isRefreshing;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_notification_likes;
    }

    @Override
    protected void initView(View v) {
        rvListLikes = (RecyclerSwipeRefreshView) v.findViewById(R.id.rv_list_likes);

        rvListLikes.addOnScrollListener(appScrollListener);
        rvListLikes.addOnRefreshListener(onRefreshListener);
        adapter = new LikesAdapter(new ArrayList<NotificationItem>());
        adapter.setOnItemClickListener(this);
        rvListLikes.setAdapter(adapter);
        // A null time carries no cursor, so this asks for the first page.
        requestListLikes(null);
    }

    /**
     * time is the time of the last item already shown; getting it from the adapter is what lets
     * each request continue where the list ends.
     */
    private void requestListLikes(String time) {
        NotificationRequest request = new NotificationRequest(time, 20, true);
        restartRequestServer(LOADER_LIST_LIKES, request);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Destroying the loader here means a finished request is not delivered again later.
        getLoaderManager().destroyLoader(loader.getId());
        // 0 is success, 70 is also accepted here
        if(response.getCode() != 0 && response.getCode() != 70) {
            // On an error code the spinner stops and the refresh flag is cleared, so the list
            // keeps its current items and a later page is appended.
            rvListLikes.setRefreshing(false);
            isRefreshing = false;
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            return;
        }
        if(response instanceof NotificationResponse){
            NotificationResponse likesResponse = (NotificationResponse) response;
            rvListLikes.setRefreshing(false);
            // An empty or null page ends paging; the spinner was already stopped above.
            if(likesResponse.getList() ==null || likesResponse.getList().size() <=0){
                isCanLoadMore = false;
                return;
            }
            // Only a non-empty page resets the stored notification count to zero and the title of
            // tab 1.
            isCanLoadMore = true;
            UserPreferences.getInstance().saveNumberNotification(0);
            // reset tab title
            if (getParentFragment() instanceof NotificationPageFragment) {
                NotificationPageFragment notificationPageFragment =
                        ((NotificationPageFragment) getParentFragment());
                notificationPageFragment.updateTabTitle(1,
                        getString(R.string.notifications));
            }
            // After a pull-to-refresh the page replaces the adapter data; otherwise it is added
            // after the items already shown.
            if(isRefreshing) {
                adapter.refreshData(likesResponse.getList());
                isRefreshing = false;
            } else {
                adapter.addData(likesResponse.getList());
            }
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public void onClickItem(NotificationItem item) {
        BuzzDetail buzzDetail = BuzzDetail.newInstance(item.getBuzzId());
        buzzDetail.showSoftkeyWhenStart(true);
        replaceFragment(buzzDetail, "buzz_detail");
    }

    /**
     * Called for first-page, refresh and load-more requests alike, so the spinner shows for each.
     */
    @Override
    public void startRequest(int loaderId) {
        rvListLikes.setRefreshing(true);
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData data, int requestType) {
        // The loader id is ignored: every result is parsed as a NotificationResponse, so the
        // instanceof check in receiveResponse holds for anything parsed here.
        return new NotificationResponse(data);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout
            .OnRefreshListener() {
        @Override
        public void onRefresh() {
            isRefreshing = true;
            requestListLikes(null);
        }
    };

    private AppScrollListener appScrollListener = new AppScrollListener() {
        @Override
        public void onLoadMore() {
            if (isCanLoadMore) {
                isCanLoadMore = false;
                // isCanLoadMore is only true after a non-empty page has reached the adapter, so
                // getLastItem has an item to return here.
                requestListLikes(adapter.getLastItem().getTime());
            }
        }
    };
}
