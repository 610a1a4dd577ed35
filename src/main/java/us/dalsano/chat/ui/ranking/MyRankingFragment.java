/*
 * Shows the user's rank, progress toward the next rank and the full tier list, with an upgrade
 * button that leads to buying points. Starting rank info comes from the arguments, or an empty
 * rank with zero points, and fills the header during onViewCreated. Each onStart asks the server
 * for fresh info; parseResponse turns the raw data into a response type chosen by loader id, and
 * receiveResponse redraws the header and the adapter from it. The upgrade button sends a CM code
 * check whose result chooses between an in-app pay option page and BuyPointActivity.
 */
package us.dalsano.chat.ui.ranking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.MessageFormat;

import us.dalsano.chat.R;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.CheckUserCMCodeRequest;
import us.dalsano.chat.connection.request.RankingInfoRequest;
import us.dalsano.chat.connection.response.CheckUserCmCodeResponse;
import us.dalsano.chat.connection.response.GetViewerPointRankInfoResponse;
import us.dalsano.chat.entity.RankingInfo;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.point.BuyPointActivity;
import us.dalsano.chat.ui.ranking.data.RankingData;
import us.dalsano.chat.ui.ranking.data.RankingModel;
import us.dalsano.chat.util.preferece.UserPreferences;

public class MyRankingFragment extends BaseFragment implements View.OnClickListener, ResponseReceiver {
    private View mRootView;
    private static final String TAG = "MyRankingFragment";
    private RecyclerView rcvRanking;
    private AppCompatImageView imgRanking;

    private AppCompatTextView txtRankName, txtNextRank;
    private AppCompatTextView txtPointPurchaseNextRank;

    private View tvUpgradeNow;
    /**
     * Loader ids that parseResponse uses to pick a parser, so the two values must differ.
     */
    private static final int LOADER_ID_CHECK_USER_CM_CODE = 102;
    private static final int LOADER_RANKING_INFO = 103;
    /**
     * Rank info currently shown; replaced by each server response.
     */
    private RankingInfo rankingInfo;
    private MyRankingAdapter adapter;
    /**
     * Stays null when the host activity is not MainActivity.
     */
    private MainActivity mActivity;
    private ProgressBar progressBar;

    public static MyRankingFragment newInstance() {
        MyRankingFragment fragment = new MyRankingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static MyRankingFragment newInstance(RankingInfo rankingInfo) {
        MyRankingFragment fragment = new MyRankingFragment();
        Bundle args = new Bundle();
        // Stored under the key initData reads back.
        args.putSerializable("ranking_info", rankingInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mActivity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_ranking, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        // initData must come first because initView draws the header from rankingInfo; initAdapter
        // comes last, so that first header pass finds no adapter and the adapter takes its points
        // straight from rankingInfo.
        initData();
        initView();
        registerListener();
        initAdapter();
    }

    private void initData() {
        if (getArguments() != null && getArguments().containsKey("ranking_info")) {
            rankingInfo = (RankingInfo) getArguments().getSerializable("ranking_info");
        } else {
            // Fallback of an empty rank name and zero points, so later code has an object to read.
            rankingInfo = new RankingInfo("", 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the fragment starts, so returning to the screen refreshes the rank.
        requestRankingInfo();
    }

    private void initAdapter() {
        // Later point changes reach the adapter through handleDataRank calling setCurrentPoint.
        adapter = new MyRankingAdapter(RankingData.getListRank(), rankingInfo.getPoint());

        rcvRanking.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rcvRanking.setLayoutManager(linearLayoutManager);
    }

    private void initView() {
        rcvRanking = mRootView.findViewById(R.id.rcv_ranking);
        imgRanking = mRootView.findViewById(R.id.img_ranking);
        txtRankName = mRootView.findViewById(R.id.txt_rank_name);
        txtNextRank = mRootView.findViewById(R.id.tv_next_rank);
        txtPointPurchaseNextRank = mRootView.findViewById(R.id.tv_point_purchase_next_rank);
        progressBar = mRootView.findViewById(R.id.progress_ranking);
        tvUpgradeNow = mRootView.findViewById(R.id.tv_upgrade_now);

        handleDataRank(rankingInfo);

        tvUpgradeNow.setOnClickListener(this);
    }

    private void requestRankingInfo() {
        String token = UserPreferences.getInstance().getToken();
        RankingInfoRequest request = new RankingInfoRequest(token);
        Log.d(TAG, "requestRankingInfo: ");
        // The loader id decides which parser parseResponse uses for the reply.
        restartRequestServer(LOADER_RANKING_INFO, request);
    }

    @Override
    public void onClick(View view) {
        // The upgrade button is the only view given this listener.
        if (view.getId() == R.id.tv_upgrade_now) {
            CheckUserCMCodeRequest checkUserCMCodeRequest = new CheckUserCMCodeRequest();
            restartRequestServer(LOADER_ID_CHECK_USER_CM_CODE, checkUserCMCodeRequest);
        }
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();

        if (mActionBar != null) {
            mActionBar.setTextLeftTitle(R.string.my_rank);
        }
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData rawData, int type) {
        // Any other loader id yields null, which receiveResponse's type checks ignore.
        Response response = null;

        if (loaderID == LOADER_ID_CHECK_USER_CM_CODE) {
            response = new CheckUserCmCodeResponse(rawData);
        } else if (loaderID == LOADER_RANKING_INFO) {
            response = new GetViewerPointRankInfoResponse(rawData);
        }
        return response;
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Skipped once detached, since both branches need the activity, resources or context.
        if (getActivity() == null) return;

        // Destroys the finished loader by its id so a later request with the same id starts anew.
        getLoaderManager().destroyLoader(loader.getId());

        if (response instanceof CheckUserCmCodeResponse) {
            hideWaitingDialog();
            CheckUserCmCodeResponse checkUserCmCodeResponse = (CheckUserCmCodeResponse) response;
            // Code 0 with data 1 opens the pay option page in the app's navigation; any other
            // data, or a non-zero code, opens BuyPointActivity.
            if (checkUserCmCodeResponse.getCode() == 0) {
                if (checkUserCmCodeResponse.getData() == 1) {
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_PAY_OPTION, true);
                    mNavigationManager.replacePage(webViewFragment);
                } else {
                    mActivity.startActivity(new Intent(getActivity(), BuyPointActivity.class));
                }
            } else {
                mActivity.startActivity(new Intent(getActivity(), BuyPointActivity.class));
            }
        } else if (response instanceof GetViewerPointRankInfoResponse) {
            GetViewerPointRankInfoResponse rankInfoResponse = (GetViewerPointRankInfoResponse) response;
            // The new info may be null; handleDataRank then leaves only the empty next-rank text.
            rankingInfo = rankInfoResponse.getData();
            handleDataRank(rankingInfo);
        }
    }

    @Override
    public void startRequest(int loaderId) {

    }

    private void handleDataRank(RankingInfo rankInfo) {
        // Set to the empty form first so the text is not stale when the info is null or its rank
        // name matches no model.
        txtNextRank.setText(String.format(getString(R.string.next_rank), ""));
        if (rankInfo != null) {
            if (adapter != null) {
                adapter.setCurrentPoint(rankInfo.getPoint());
            }

            RankingModel rankModel = RankingData.findRankByName(rankInfo.getRank());
            if (rankModel != null) {
                txtNextRank.setText(String.format(getString(R.string.next_rank), rankModel.getTextNextRank()));

                int pointNextRank = rankModel.getPointNextRank();
                // A positive next-rank requirement scales the bar to it; for example 250 points
                // with a next rank at 500 fills the bar halfway and the label is built from 250
                // and 500 through point_suffix_not_pts.
                if (pointNextRank > 0) {
                    progressBar.setMax(pointNextRank);
                    progressBar.setProgress(rankInfo.getPoint());

                    String stringFormat = getResources().getString(R.string.point_suffix_not_pts);
                    String currentPoint = MessageFormat.format(stringFormat, rankInfo.getPoint());
                    String nextRankPoint = MessageFormat.format(stringFormat, rankModel.getPointNextRank());
                    txtPointPurchaseNextRank.setText(currentPoint + "/" + nextRankPoint);
                    txtPointPurchaseNextRank.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                } else {
                    // No next rank: the bar is shown full with the max text and a different color.
                    progressBar.setMax(100);
                    progressBar.setProgress(100);
                    // The progress drawable is changed only in this branch; the other branch
                    // leaves the bar's drawable as it is.
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_progress_ranking_max));
                    txtPointPurchaseNextRank.setText(R.string.max);
                    txtPointPurchaseNextRank.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_text_color_delete_my_account));
                }

                // isShowTextRank decides whether the rank name is wrapped in the rank_name format
                // or shown alone.
                if (RankingData.isShowTextRank(rankInfo.getRank())) {
                    txtRankName.setText(String.format(getString(R.string.rank_name), getString(rankModel.getResName())));
                } else {
                    txtRankName.setText(getString(rankModel.getResName()));
                }
                imgRanking.setImageResource(rankModel.getResIcon());
            }
        }
    }

    private void registerListener() {
    }
}
