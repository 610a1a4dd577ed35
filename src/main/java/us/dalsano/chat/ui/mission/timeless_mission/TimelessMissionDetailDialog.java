/*
 * Shows one timeless mission in a dialog and lets the user act on it. newInstance puts the mission
 * and a category into the argument Bundle. initView binds the widgets, and initData then reads the
 * arguments and fills those widgets, so initView has to run first. The action button hands the
 * mission to the parent TimelessMissionsFragment's updateMission, which moves the mission's status
 * forward and sends an update request, and then the dialog closes.
 */
package us.dalsano.chat.ui.mission.timeless_mission;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.MessageFormat;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.TimelessMission;
import us.dalsano.chat.ui.BaseDialogFragment;
import us.dalsano.chat.util.DateTimeUtils;

public class TimelessMissionDetailDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String KEY_MISSION = "mission.detail";
    public static final String KEY_MISSION_CATEGORY = "mission.category";
    /**
     * Read back from the arguments in initData. Every setup method dereferences it, so it must be
     * set before they run.
     */
    private TimelessMission mission;
    private ImageView imgMissionStatus, imgCover;
    private TextView tvDetail, tvRewardAmount, tvEndDate;
    private Button btnAction;
    /**
     * Value 1 selects the expert cover and any other value selects the special cover.
     */
    private int category;

    /**
     * putSerializable takes a Serializable, so TimelessMission has to implement it for this call
     * to compile.
     */
    public static TimelessMissionDetailDialog newInstance(TimelessMission mission, int category) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MISSION, mission);
        bundle.putInt(KEY_MISSION_CATEGORY, category);
        TimelessMissionDetailDialog dialogFragment = new TimelessMissionDetailDialog();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_timeless_mission_detail;
    }


    @Override
    public void initView(View view) {
        imgMissionStatus = (ImageView) view.findViewById(R.id.img_mission_status);
        imgCover = (ImageView) view.findViewById(R.id.img_cover);
        tvDetail = (TextView) view.findViewById(R.id.tv_detail);
        tvRewardAmount = (TextView) view.findViewById(R.id.tv_reward_amount);
        tvEndDate = (TextView) view.findViewById(R.id.tv_mission_end_date);
        btnAction = (Button) view.findViewById(R.id.btn_misison_action);
        btnAction.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The default of 1 applies only when a Bundle exists but lacks the key. With no Bundle at
        // all, category keeps its field default of 0, which setupCoverImage treats as "not 1".
        if (getArguments() != null) {
            mission = (TimelessMission) getArguments().getSerializable(KEY_MISSION);
            category = getArguments().getInt(KEY_MISSION_CATEGORY, 1);
        }

        // Each setup call writes to a view found in initView and reads mission, which was just
        // assigned above.
        setupStatusImage();
        setupCoverImage();
        tvDetail.setText(mission.getDescription());
        setupRewardAmountStr();
        setupBtnAction();
        setupTextEndDate();
    }

    private void setupTextEndDate() {
        // Parses the stored end date with the pattern yyyyMMddHHmm and rewrites it as dd/MM/yyyy,
        // keeping only the day part.
        String endDate = DateTimeUtils.convertDateFormat(mission.getEndDate(), "yyyyMMddHHmm", "dd/MM/yyyy", true);
        // INVISIBLE hides an empty date but keeps its space in the dialog layout. The list row
        // uses GONE instead and collapses the space.
        if (TextUtils.isEmpty(endDate)){
            tvEndDate.setVisibility(View.INVISIBLE);
        } else {
            tvEndDate.setVisibility(View.VISIBLE);
            tvEndDate.setText(endDate);
        }
    }

    public void setupStatusImage() {
        // Only statuses 4 and 2 change the icon. Any other status, 3 included, keeps the image
        // defined in the layout.
        if (mission.getStatus() == 4) {
            imgMissionStatus.setImageResource(R.drawable.mission_clear);
        } else if (mission.getStatus() == 2) {
            imgMissionStatus.setImageResource(R.drawable.mission_start);
        }
    }

    public void setupCoverImage() {
        if (category == 1) {
            imgCover.setImageResource(R.drawable.img_top_expert_mission_dialog);
        } else {
            imgCover.setImageResource(R.drawable.img_top_special_mission_dialog);
        }
    }

    public void setupRewardAmountStr() {
        // point_suffix is a MessageFormat pattern, and its {0} placeholder receives the mission's
        // reward point value.
        String pointFormat = getResources().getString(R.string.point_suffix);
        String pointStr = MessageFormat.format(pointFormat, mission.getRewardPoint());
        tvRewardAmount.setText(pointStr);
    }

    private void setupBtnAction() {
        // Statuses 2 and 3 share the start label and background, and status 4 gets the clear label
        // and background. Any other status leaves the button as the layout defines it.
        switch (mission.getStatus()) {
            case 2:
            case 3: {
                btnAction.setText(R.string.text_btn_mission_start);
                btnAction.setBackgroundResource(R.drawable.bg_start_mission_popup);
                break;
            }

            case 4: {
                btnAction.setText(R.string.mission_clear_text_button);
                btnAction.setBackgroundResource(R.drawable.bg_btn_mission_clear);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_misison_action: {
                // The mission goes back only when this dialog was shown through a
                // TimelessMissionsFragment's child fragment manager, as showMissionDialog does.
                // Otherwise the click is ignored and the dialog stays open.
                if (getParentFragment() instanceof TimelessMissionsFragment) {
                    ((TimelessMissionsFragment) getParentFragment()).updateMission(mission);
                    dismiss();
                }
                break;
            }
        }
    }
}
