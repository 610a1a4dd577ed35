/*
 * Full-screen dialog that steps through a list of rank-up events one at a time, showing each
 * rank's icon, text, background and reward points. The list is passed to the constructor and also
 * saved in the arguments, so a dialog recreated through the no-argument constructor reads it back
 * in initView. Each OK press moves currentIndex to the next entry and the dialog dismisses itself
 * after the last one.
 */
package us.dalsano.chat.ui.ranking;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.RankingPopup;
import us.dalsano.chat.ui.BaseNotiDialogFragment;
import us.dalsano.chat.ui.ranking.data.RankingData;
import us.dalsano.chat.ui.ranking.data.RankingModel;

public class RankUpDialog extends BaseNotiDialogFragment {
    private static final String TAG = "RankUpDialog";
    private static final String KEY_RANK_LIST = "rank_list";
    private AppCompatImageView imgRankIcon;
    private AppCompatTextView tvRankName, tvPoint;
    private View rootView;
    private View layoutPoint;

    /**
     * Set directly by the list constructor, or restored from the arguments in initView.
     */
    private List<RankingPopup> rankList;
    /**
     * Index of the entry on screen; starts at the first entry.
     */
    private int currentIndex = 0;

    /** Used when the screen is made again; the list then comes from the arguments. */
    public RankUpDialog() {
    }

    public RankUpDialog(List<RankingPopup> list) {
        rankList = list;
        Bundle arguments = new Bundle();
        // Copied into an ArrayList so the stored value is Serializable whatever list type was
        // passed in.
        arguments.putSerializable(KEY_RANK_LIST, new ArrayList<>(list));
        setArguments(arguments);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Applied in onStart, when the dialog window exists, to make the dialog fill the
            // screen on a white background.
            window.setLayout(width, height);
            window.setBackgroundDrawableResource(android.R.color.white);
        }
    }

    @Override
    public void initView(View view) {
        imgRankIcon = view.findViewById(R.id.img_rank_icon);
        tvRankName = view.findViewById(R.id.tv_rank_name);
        tvPoint = view.findViewById(R.id.tv_point);
        rootView = view.findViewById(R.id.layout_root);
        layoutPoint = view.findViewById(R.id.layout_point);

        AppCompatTextView btnOK = view.findViewById(R.id.btn_ok);

        // Restores the list from the arguments when the dialog was recreated without it.
        if (rankList == null) {
            rankList = (List<RankingPopup>) requireArguments().getSerializable(KEY_RANK_LIST);
        }
        showRank();

        btnOK.setOnClickListener(v -> {
            // With three entries, the third press makes the index 3 and dismisses instead of
            // showing another rank.
            currentIndex++;
            if (currentIndex < rankList.size()) {
                showRank();
            } else {
                dismiss();
            }
        });
    }

    private void showRank() {
        RankingModel rank = RankingData.findRankByName(rankList.get(currentIndex).getRank());

        // A rank name with no matching model leaves the views as they were, showing the previous
        // entry or the layout defaults.
        if (rank == null) return;

        imgRankIcon.setImageResource(rank.getResIconRankUp());
        tvRankName.setText(rank.getResTextRankUp());
        if (rootView != null) {
            rootView.setBackgroundResource(rank.getResBackgroundRankUp());
        }

        // The reward block is visible only for a positive reward and hidden otherwise.
        if (rankList.get(currentIndex).getReward() > 0) {
            String stringFormat = getResources().getString(R.string.point_suffix_not_pts);
            tvPoint.setText(getString(R.string.rank_point_format, MessageFormat.format(stringFormat, rankList.get(currentIndex).getReward()),getString(R.string.point_pts_rank_up)));
            layoutPoint.setVisibility(View.VISIBLE);
        } else {
            layoutPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_rank_up;
    }

    @Override
    public void initData() {

    }
}
