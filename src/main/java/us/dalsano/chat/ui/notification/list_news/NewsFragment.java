/*
 * Shows news items in a full-screen list backed by NewsAdapter, starting empty. onCreateView hides
 * the keyboard, sets up the list and fires the first request with the stored token and user type;
 * pull-to-refresh repeats that request. startRequest turns the spinner on. receiveResponse turns
 * it off and passes a ListNewsResponse to handleListNewsResponse, which clears the list or
 * replaces its contents. A page opened from an item is passed to the inherited mNavigationManager.
 */
package us.dalsano.chat.ui.notification.list_news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.ListNewsRequest;
import us.dalsano.chat.connection.response.ListNewsResponse;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.entity.News;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

public class NewsFragment extends BaseFragment implements ResponseReceiver {
    protected static final String TAG = "NewsFragment";

    private RecyclerSwipeRefreshView rvListNews;

    private NewsAdapter newsAdapter;

    /**
     * parseResponse builds a ListNewsResponse only for this id.
     */
    private static final int LOADER_GET_NEWS = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);

        Utility.hideSoftKeyboard(getActivity());
        initialListView(v);
        // The request is sent after the adapter is attached, so a response always finds
        // newsAdapter set.
        requestGetListNews();
        return v;
    }

    private void initialListView(View v) {
        rvListNews = (RecyclerSwipeRefreshView) v.findViewById(R.id.rv_list_news);
        rvListNews.addOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetListNews();
            }
        });
        //Start with empty array
        newsAdapter = new NewsAdapter(new ArrayList<News>());
        newsAdapter.setNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate(Fragment fragment) {
                mNavigationManager.replacePage(fragment);
            }
        });
        rvListNews.setAdapter(newsAdapter);
    }

    /**
     * Token and user type are read from preferences on each call, so a refresh uses the current
     * values.
     */
    public void requestGetListNews(){
        UserPreferences prefs = UserPreferences.getInstance();
        String token = prefs.getToken();
        int userType = prefs.getUserType();
        ListNewsRequest request = new ListNewsRequest(token, userType);
        restartRequestServer(LOADER_GET_NEWS, request);
    }

    private void handleListNewsResponse(ListNewsResponse newsResponse) {
        List<News> newsList = newsResponse.getNewsList();
        // A null or empty list clears every item already shown instead of keeping stale news.
        if (newsList == null || newsList.isEmpty()) {
            newsAdapter.clearAll();
            return;
        }
        // newsAdapter is created in initialListView, so normally the existing adapter just swaps
        // in the new list.
        if (newsAdapter != null) {
            newsAdapter.refresh(newsList);
        } else {
            newsAdapter = new NewsAdapter(newsList);
            rvListNews.setAdapter(newsAdapter);
        }
    }

    @Override
    public void startRequest(int loaderId) {
        rvListNews.setRefreshing(true);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // If the fragment has no activity, the response is dropped before any view is touched.
        if (getActivity() == null) {
            LogUtils.w(TAG, "Activity is null");
            return;
        }
        // The spinner stops for any response type, not only news.
        rvListNews.setRefreshing(false);
        if (response instanceof ListNewsResponse) {
            // handle loading list news
            LogUtils.d(TAG, "finish load news");
            handleListNewsResponse((ListNewsResponse) response);
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public Response parseResponse(int loaderID, ResponseData data, int requestType) {

        // Any other loader id yields null.
        switch(loaderID) {
            case LOADER_GET_NEWS:
                return new ListNewsResponse(data);
            default:
                return null;
        }
    }
}
