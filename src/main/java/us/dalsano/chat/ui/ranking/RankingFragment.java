/*
 * Shows one ranking period of the type passed in the arguments and lets the user step to adjacent
 * periods. The date being viewed is kept as year, month and day; getDataRanking turns it into a
 * range and a server request, and receiveResponse puts a header item for that range in front of
 * the result and builds a new RankingAdapter on it. The adapter's entry taps and previous/next
 * taps come back through IClickItemRankingListener, and stepping and pull-to-refresh both clear
 * the current list and refetch for the stored date.
 */
package us.dalsano.chat.ui.ranking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.RankingListRequest;
import us.dalsano.chat.connection.response.RankingListResponse;
import us.dalsano.chat.entity.Ranking;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.util.DateTimeUtils;
import us.dalsano.chat.util.preferece.UserPreferences;

public class RankingFragment extends BaseFragment implements ResponseReceiver, IClickItemRankingListener {

    private static final String KEY_RANKING_TYPE = "key_ranking_type";
    private static final int LOADER_LIST_RANKING = 0;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llRankingNotFound;
    private RankingAdapter rankingAdapter;
    /**
     * Stays 2 when the arguments lack the key.
     */
    private int rankingType = 2;
    /**
     * Range last computed for types 1 and 0 and copied into the header item; type 2 never assigns
     * them.
     */
    private String fromTime, toTime;
    /**
     * The date being viewed: set to the current day in onViewCreated, moved by previous/next, and
     * reused unchanged by refresh.
     */
    private int year, month, day;

    public static RankingFragment newInstance(int rankingType) {
        RankingFragment rankingFragment = new RankingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RANKING_TYPE, rankingType);
        rankingFragment.setArguments(bundle);
        return rankingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey(KEY_RANKING_TYPE))
            rankingType = getArguments().getInt(KEY_RANKING_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layout_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycle_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        llRankingNotFound = view.findViewById(R.id.ll_ranking_not_found);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The current day is read as yyyyMMdd, sliced at fixed offsets into year, month and day.
        String dayRanking = DateTimeUtils.getCurrentDay();
        year = Integer.parseInt(dayRanking.substring(0, 4));
        month = Integer.parseInt(dayRanking.substring(4, 6));
        day = Integer.parseInt(dayRanking.substring(6, 8));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first request relies on the date parsed in onViewCreated, which has run before this
        // point.
        getDataRanking(year, month, day);
    }

    @Override
    public void startRequest(int loaderId) {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData responseData, int requestType) {
        if (loaderID == LOADER_LIST_RANKING)
            return new RankingListResponse(responseData);
        return null;
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // The finished loader is destroyed first, even when the response is then dropped for a
        // missing activity or a null response.
        getLoaderManager().destroyLoader(loader.getId());
        if (getActivity() == null || response == null) {
            return;
        }
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        // Only code 0 fills the list; for other codes the spinner is stopped and the screen is
        // left as it was.
        if (response.getCode() == 0) {
            if (response instanceof RankingListResponse) {
                RankingListResponse rankingListResponse = (RankingListResponse) response;
                List<Ranking> listRanking = rankingListResponse.getRankingList();
                if (listRanking != null) {
                    // The header goes in at index 0, where the adapter expects it, carrying the
                    // range and the fragment's ranking type.
                    Ranking header = new Ranking(true, fromTime, toTime, rankingType);
                    listRanking.add(0, header);
                    // A new adapter per response replaces the old one, so rankingAdapter always
                    // refers to the list on screen.
                    rankingAdapter = new RankingAdapter(getActivity(), listRanking, this);
                    recyclerView.setAdapter(rankingAdapter);

                    // Size 1 means the server returned no entries and only the inserted header
                    // remains.
                    llRankingNotFound.setVisibility(listRanking.size() == 1 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
        // no-op
    }

    @Override
    public void onClickItemRanking(Ranking ranking) {
        // Only user type 1 opens the tapped user's profile; for other types the tap does nothing.
        if (UserPreferences.getInstance().getUserType() == 1) {
            mNavigationManager.replacePage(MyProfileFragment.newInstance(ranking.getUser_id(), false));
        }
    }

    @Override
    public void onClickPrevNextRanking(String fromToTime) {
        // The taps come from the current adapter's header, so rankingAdapter is set here; clearing
        // empties the shown list before the new request.
        rankingAdapter.clearData();
        // The date from the header is parsed as yyyyMMdd and becomes the new viewed date, which
        // refresh also reuses.
        year = Integer.parseInt(fromToTime.substring(0, 4));
        month = Integer.parseInt(fromToTime.substring(4, 6));
        day = Integer.parseInt(fromToTime.substring(6, 8));

        getDataRanking(year, month, day);
    }

    // The fragment's ranking type and the request's ranking type are numbered differently
    private void getDataRanking(int year, int month, int day) {
        // Type 2 sends request type 0 with no range and ignores the date.
        if (rankingType == 2) {
            requestServer(LOADER_LIST_RANKING, new RankingListRequest(UserPreferences.getInstance().getToken(), 0));
        } else if (rankingType == 1) {
            // The seven days around the given date; the first and last become the range sent and
            // shown.
            List<Day> daysInWeek = CalendarUtils.getWeekData(day, month, year);
            fromTime = daysInWeek.get(0).toString();
            toTime = daysInWeek.get(6).toString();

            // The current week is requested by type alone, any other week with explicit from and
            // to dates.
            if (CalendarUtils.isCurrentWeek(day, month, year)) {
                requestServer(LOADER_LIST_RANKING, new RankingListRequest(UserPreferences.getInstance().getToken(), 1));
            } else {
                requestServer(LOADER_LIST_RANKING, new RankingListRequest(UserPreferences.getInstance().getToken(),
                        1, fromTime, toTime));
            }
        } else if (rankingType == 0) {
            // The month's first and last days form the range; as with weeks, only a month other
            // than the current one sends them.
            fromTime = CalendarUtils.getFirstDayOfMonth(month, year);
            toTime = CalendarUtils.getLastDayOfMonth(month, year);
            if (CalendarUtils.isCurrentMonth(day, month, year)) {
                requestServer(LOADER_LIST_RANKING, new RankingListRequest(UserPreferences.getInstance().getToken(), 2));
            } else {
                requestServer(LOADER_LIST_RANKING, new RankingListRequest(UserPreferences.getInstance().getToken(),
                        2, fromTime, toTime));
            }

        }
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh keeps the viewed period by refetching for the stored date; before the first
            // response there is no adapter to clear.
            if (rankingAdapter != null) rankingAdapter.clearData();
            getDataRanking(year, month, day);
        }
    };
}
