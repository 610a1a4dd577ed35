/*
 * The adapter shows a mission list owned by the caller; updateItems swaps the reference and
 * rebinds every row. Each holder finds its views once, and bindData then sets them from one
 * mission: the progress bar from the step counts, progress texts and drawables that change once
 * the status reaches 4, a label chosen by status, and overlays. A click listener is attached only
 * when isCanStart is true, and it sends the tap to NewbieMissionsFragment.onItemClick.
 */
package us.dalsano.chat.ui.mission.newbie_mission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.MessageFormat;
import java.util.ArrayList;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.Mission;

/**
 * The rows of the newbie mission list: each mission's steps, points and status (1 locked, 2 not
 * started, 3 in progress, 4 cleared, 5 rewarded); a tap goes to the fragment, unless the mission
 * cannot be started now.
 */
public class NewbieMissionAdapter extends RecyclerView.Adapter<NewbieMissionAdapter.MissionViewHolder> {
    /**
     * Held by reference and not copied; changes the caller makes show up only after a notify call
     * such as updateItems.
     */
    private ArrayList<Mission> missions;
    private final NewbieMissionsFragment fragment;

    public NewbieMissionAdapter(ArrayList<Mission> missions, NewbieMissionsFragment fragment) {
        this.missions = missions;
        this.fragment = fragment;
    }

    public void updateItems(ArrayList<Mission> missions) {
        this.missions = missions;
        notifyDataSetChanged();
    }

    @Override
    public MissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MissionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_mission, parent, false));
    }

    @Override
    public void onBindViewHolder(MissionViewHolder holder, int position) {
        holder.bindData(missions.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return missions == null ? 0 : missions.size();
    }

    class MissionViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvType, tvTitle, tvProgress, tvPoint, tvRewardTitle;
        private final ProgressBar pgProgress;
        private final View vRewardDetail, ivClear, vLock, vDisable;

        MissionViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_mission_type);
            tvTitle = itemView.findViewById(R.id.tv_mission_title);
            tvProgress = itemView.findViewById(R.id.tv_mission_progress);
            tvPoint = itemView.findViewById(R.id.tv_mission_point);
            tvRewardTitle = itemView.findViewById(R.id.tv_reward_title);
            pgProgress = itemView.findViewById(R.id.pg_mission_progress);
            vRewardDetail = itemView.findViewById(R.id.v_reward_detail);
            ivClear = itemView.findViewById(R.id.iv_mission_clear);
            vLock = itemView.findViewById(R.id.img_lock);
            vDisable = itemView.findViewById(R.id.img_disable);
            // The end date is hidden once per holder, since no bind shows it again.
            itemView.findViewById(R.id.tv_mission_end_date).setVisibility(View.GONE);
        }

        void bindData(Mission mission) {
            Context context = itemView.getContext();
            tvType.setText(mission.isBasicMission() ? R.string.mission_text_basic_tab : R.string.mission_text_advance_tab);
            tvTitle.setText(mission.getName());
            tvPoint.setText(MessageFormat.format(context.getString(R.string.mission_point_suffix), mission.getPoint()));
            // The max is set before the progress, because ProgressBar clamps progress to the
            // current max. A reused holder with an old max of 3 would otherwise cut a new row's 5
            // of 8 steps down to 3.
            pgProgress.setMax(mission.getTotal_steps());
            pgProgress.setProgress(mission.getCurrent_steps());
            // True for statuses 4 and 5, and for any higher value.
            boolean cleared = mission.getStatus() >= 4;
            pgProgress.setProgressDrawable(ContextCompat.getDrawable(context,
                    cleared ? R.drawable.bg_mission_clear_progress : R.drawable.bg_mission_basic_progress));
            // Before clearing, the text shows current and total steps, for example 2 and 5 for a
            // mission two steps into five.
            tvProgress.setText(cleared ? context.getString(R.string.title_mission_clear)
                    : context.getString(R.string.title_progress_in_progress, mission.getCurrent_steps(), mission.getTotal_steps()));
            vRewardDetail.setBackgroundResource(cleared ? R.drawable.btn_mission_get : R.drawable.btn_mission_details);
            // Status 2 reads as start, 4 and 5 as reward earned, and 1, 3 and any other value as
            // in progress.
            switch (mission.getStatus()) {
                case 2:
                    tvRewardTitle.setText(R.string.text_btn_mission_start);
                    break;
                case 4:
                case 5:
                    tvRewardTitle.setText(R.string.text_button_mission_earned_reward);
                    break;
                default:
                    tvRewardTitle.setText(R.string.text_button_mission_in_process);
                    break;
            }
            // The clear mark appears only once the reward was taken at status 5, while the lock
            // appears only at status 1.
            ivClear.setVisibility(mission.getStatus() == 5 ? View.VISIBLE : View.GONE);
            vLock.setVisibility(mission.getStatus() == 1 ? View.VISIBLE : View.GONE);
            // The disable overlay covers every mission that cannot be started now, whatever its
            // status.
            vDisable.setVisibility(mission.isCanStart() ? View.GONE : View.VISIBLE);
            // Setting the listener to null for missions that cannot start matters because holders
            // are reused: a row last bound to a startable mission would otherwise keep its old
            // listener.
            itemView.setOnClickListener(mission.isCanStart() ? v -> fragment.onItemClick(mission) : null);
        }
    }
}
