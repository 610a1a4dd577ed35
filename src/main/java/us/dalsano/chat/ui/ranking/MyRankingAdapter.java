/*
 * Shows each rank tier as a list row and styles the row against the user's current point total.
 * The list and the point total are set in the constructor, and setCurrentPoint replaces the total
 * and redraws every row. A row is highlighted when the points fall inside its tier, marked done
 * when its requirement is met, and marked locked otherwise. The tier test compares a row's
 * requirement with the next row's, so the list must be in ascending order of required points.
 */
package us.dalsano.chat.ui.ranking;

import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.MessageFormat;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.ranking.data.RankingModel;
import us.dalsano.chat.util.ViewUtil;

public class MyRankingAdapter extends RecyclerView.Adapter<MyRankingAdapter.ViewholderMyRanking> {
    /**
     * Read by isCurrentRank as well as by binding; a null list gives zero rows.
     */
    private List<RankingModel> rankingModelList;
    /**
     * The point total every row's requirement is compared with.
     */
    private int currentPoint;

    public MyRankingAdapter(List<RankingModel> rankingModelList, int currentPoint) {
        this.rankingModelList = rankingModelList;
        this.currentPoint = currentPoint;
    }

    public void setCurrentPoint(int currentPoint) {
        this.currentPoint = currentPoint;
        // Every row is rebound because a new total can move the highlight and change the done or
        // locked state of any tier.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewholderMyRanking onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_ranking_new, parent, false);

        return new ViewholderMyRanking(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewholderMyRanking holder, int position) {
        holder.bindData(rankingModelList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return rankingModelList == null ? 0 : rankingModelList.size();
    }

    class ViewholderMyRanking extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView imgRanking;
        private TextView tvRankName, tvPoint;

        public ViewholderMyRanking(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.layout_root);
            imgRanking = itemView.findViewById(R.id.img_ranking_icon);
            tvRankName = itemView.findViewById(R.id.tv_rank_name);
            tvPoint = itemView.findViewById(R.id.tv_point);
        }

        /**
         * Colors, typeface and text size are reset to the plain style before the branch, because a
         * recycled holder may still carry the highlight style from another row.
         */
        public void bindData(RankingModel rankingModel, int position) {
            Pair<Integer, Integer> myRankSize = rankingModel.getIconListMyRankSize();

            ViewUtil.setViewSize(imgRanking, myRankSize.first,
                    myRankSize.second);
            imgRanking.setImageResource(rankingModel.getResIcon());
            tvRankName.setText(rankingModel.getResName());

            String stringFormat = itemView.getContext().getResources().getString(R.string.point_suffix);
            int pointRequire = rankingModel.getPointRequire();
            // A requirement of zero or less shows an empty point label.
            tvPoint.setText(pointRequire > 0 ? MessageFormat.format(stringFormat, pointRequire) : "");
            tvRankName.setTextColor(itemView.getContext().getColor(R.color.black));
            tvPoint.setTextColor(itemView.getContext().getColor(R.color.black));
            tvRankName.setTypeface(Typeface.DEFAULT);
            tvPoint.setTextSize(14);

            if (isCurrentRank(position)) {
                itemView.setBackgroundResource(R.drawable.bg_rank_current);
                tvRankName.setTextColor(itemView.getContext().getColor(R.color.white));
                tvPoint.setTextColor(itemView.getContext().getColor(R.color.white));
                tvRankName.setTypeface(Typeface.DEFAULT_BOLD);
                tvPoint.setTextSize(16);
            } else {
                // A non-current row is done when the points reach its requirement, otherwise
                // locked.
                if (currentPoint >= pointRequire) {
                    itemView.setBackgroundResource(R.drawable.bg_rank_done);
                } else {
                    itemView.setBackgroundResource(R.drawable.bg_rank_lock);
                }
            }
        }

        /**
         * With requirements 0, 100 and 500 and 250 points, row 1 is current because 250 >= 100 and
         * 250 < 500; the last row has no upper bound, so it is current whenever the points reach
         * its requirement.
         */
        private boolean isCurrentRank(int position) {
            if (position == rankingModelList.size() - 1) {
                return currentPoint >= rankingModelList.get(position).getPointRequire();
            } else {
                int pointRequire = rankingModelList.get(position).getPointRequire();
                int nextPointRequire = rankingModelList.get(position + 1).getPointRequire();
                return currentPoint >= pointRequire && currentPoint < nextPointRequire;
            }
        }
    }
}
