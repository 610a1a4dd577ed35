/*
 * Binds one timeless mission to a row of the mission list. The constructor finds the row's views
 * once and hides the lock, disable and type views, which bindData never shows again. bindData runs
 * each time RecyclerView reuses the holder for another mission. It restyles the row from the
 * mission's status and installs a click handler on the reward area that passes the mission to the
 * listener. In TimelessMissionsFragment, that listener opens the detail dialog for statuses 2 to
 * 4.
 */
package us.dalsano.chat.ui.mission.timeless_mission;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.MessageFormat;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.TimelessMission;
import us.dalsano.chat.ui.mission.OnClickMissionListener;
import us.dalsano.chat.util.DateTimeUtils;

public class TimelessMissionViewHolder extends RecyclerView.ViewHolder {
    private TextView tvMissionTitle, tvMissionProgress, tvMissionPoint,tvRewardTitle, tvEndDate;
    private ImageView ivMissionClear;
    private View vDisable, vTitleDivider;
    private ProgressBar pgMissionProgress;
    private View vRewardDetail;
    /**
     * The mission from the latest bindData call. It is replaced on every bind because the holder
     * is reused for other rows.
     */
    private TimelessMission mission;
    /**
     * Receives the bound mission when the reward area is tapped.
     */
    private OnClickMissionListener<TimelessMission> onItemClickListener;
    private Context mContext;

    public TimelessMissionViewHolder(View itemView, OnClickMissionListener<TimelessMission> listener) {
        super(itemView);
        mContext = itemView.getContext();
        onItemClickListener = listener;
        tvMissionTitle = (TextView) itemView.findViewById(R.id.tv_mission_title);
        pgMissionProgress = (ProgressBar) itemView.findViewById(R.id.pg_mission_progress);
        tvMissionPoint = (TextView) itemView.findViewById(R.id.tv_mission_point);
        tvMissionProgress = (TextView) itemView.findViewById(R.id.tv_mission_progress);
        ivMissionClear = (ImageView) itemView.findViewById(R.id.iv_mission_clear);
        vRewardDetail = itemView.findViewById(R.id.v_reward_detail);
        tvRewardTitle = (TextView) itemView.findViewById(R.id.tv_reward_title);
        vTitleDivider = itemView.findViewById(R.id.v_divider);
        tvEndDate = itemView.findViewById(R.id.tv_mission_end_date);
        vDisable = itemView.findViewById(R.id.img_disable);

        // Hidden once at creation. bindData only sets the disable view to GONE again and never
        // makes any of these visible.
        itemView.findViewById(R.id.img_lock).setVisibility(View.GONE);
        itemView.findViewById(R.id.img_disable).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_mission_type).setVisibility(View.GONE);
    }

    public void bindData(final TimelessMission mission) {
        this.mission = mission;
        fillPointText();
        fillEndDateText();
        tvMissionTitle.setText(mission.getTitle());
        // The max is set before any setProgress call, so the progress is clamped against this
        // mission's required count rather than the previous row's.
        pgMissionProgress.setMax(mission.getRequiredNumber());
        vTitleDivider.setBackgroundColor(ContextCompat.getColor(mContext, R.color.item_mission_bg_tile));

        // Each handled status resets the background, progress drawable, texts and clear icon,
        // because a recycled row still carries the last mission's styling. A status outside 2 to 5
        // skips all of this and keeps whatever the previous binding set.
        switch (mission.getStatus()) {
            case 2:
            case 3: {
                itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_item_mission_inprocess));
                vRewardDetail.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_mission_details));
                pgMissionProgress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_mission_basic_progress));
                // For example, 3 finished out of 10 required fills three tenths of the bar, and
                // the progress string receives 3 and 10 as its two format arguments.
                pgMissionProgress.setProgress(mission.getFinishedNumber());
                String progressText = mContext.getString(R.string.title_progress_in_progress,mission.getFinishedNumber(),mission.getRequiredNumber());
                tvMissionProgress.setText(progressText);
                tvRewardTitle.setText(mContext.getString(R.string.text_button_mission_in_process));
                ivMissionClear.setVisibility(View.GONE);
                break;
            }

            case 4: {
                vDisable.setVisibility(View.GONE);
                itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_item_mission_finished));
                vRewardDetail.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_mission_get));
                pgMissionProgress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_mission_clear_progress));
                // Uses the max set above, so the bar shows full whatever the finished count is.
                pgMissionProgress.setProgress(pgMissionProgress.getMax());
                tvMissionProgress.setText(mContext.getString(R.string.title_mission_clear));
                tvRewardTitle.setText(mContext.getString(R.string.text_button_mission_earned_reward));
                ivMissionClear.setVisibility(View.GONE);
                break;
            }

            // Styled the same as status 4, except that the clear icon is shown.
            case 5: {
                vDisable.setVisibility(View.GONE);
                itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_item_mission_finished));
                vRewardDetail.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_mission_get));
                pgMissionProgress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_mission_clear_progress));
                pgMissionProgress.setProgress(pgMissionProgress.getMax());
                tvMissionProgress.setText(mContext.getString(R.string.title_mission_clear));
                tvRewardTitle.setText(mContext.getString(R.string.text_button_mission_earned_reward));
                ivMissionClear.setVisibility(View.VISIBLE);
                break;
            }
        }

        // A fresh listener is installed on every bind and captures this bind's mission, so a tap
        // always reports the mission currently shown in the row.
        vRewardDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(mission);
            }
        });
    }

    private void fillEndDateText() {
        // Parses yyyyMMddHHmm and shows dd/MM/yyyy. An empty result collapses the label with GONE.
        String endDate = DateTimeUtils.convertDateFormat(mission.getEndDate(), "yyyyMMddHHmm", "dd/MM/yyyy", true);
        if (TextUtils.isEmpty(endDate)){
            tvEndDate.setVisibility(View.GONE);
        } else {
            tvEndDate.setVisibility(View.VISIBLE);
            tvEndDate.setText(endDate);
        }
    }

    private void fillPointText() {
        // mission_point_suffix is a MessageFormat pattern whose {0} placeholder receives the
        // reward point value.
        String pointFormat = mContext.getResources().getString(R.string.mission_point_suffix);
        String pointStr = MessageFormat.format(pointFormat, mission.getRewardPoint());
        tvMissionPoint.setText(String.valueOf(pointStr));
    }
}
