/*
 * The base dialog fragment asks getLayoutRes for the layout. initView finds the views and makes
 * this the click listener for both buttons. initData then reads the mission and message from the
 * arguments and adapts texts and buttons to the mission's status; it uses the views from initView,
 * so initView must have run first. onClick hands the action to the parent NewbieMissionsFragment
 * when there is one, and always dismisses.
 */
package us.dalsano.chat.ui.mission.newbie_mission;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.MessageFormat;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.Mission;
import us.dalsano.chat.ui.BaseDialogFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * A newbie mission's dialog, shown by NewbieMissionsFragment: its action by the mission's status
 * (2 start, 3 go and do it, 4 claim the reward) goes back to the fragment; 5 tells the reward
 * received, and 6 that the basic missions are all done, leading to the advance ones.
 */
public class MissionDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String KEY_MISSION = "mission";
    private static final String KEY_MESSAGE = "message";

    /**
     * Set in initData from the arguments and read again by onClick to pick the action.
     */
    private Mission mission;
    private TextView tvName, tvMessage, tvPoint;
    private Button btnAction, btnClose;

    public static MissionDialog newInstance(Mission mission, String message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MISSION, mission);
        bundle.putString(KEY_MESSAGE, message);
        MissionDialog dialog = new MissionDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_mission;
    }

    @Override
    public void initView(View view) {
        tvName = view.findViewById(R.id.tv_mission_name);
        tvMessage = view.findViewById(R.id.tv_mission_message);
        tvPoint = view.findViewById(R.id.tv_mission_point);
        btnAction = view.findViewById(R.id.btn_mission_action);
        btnClose = view.findViewById(R.id.btn_mission_close);
        btnAction.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mission = (Mission) requireArguments().getSerializable(KEY_MISSION);
        tvName.setText(mission.getName());
        tvMessage.setText(requireArguments().getString(KEY_MESSAGE));
        // The point fills the placeholder of the mission_point_suffix pattern.
        tvPoint.setText(MessageFormat.format(getString(R.string.mission_point_suffix), mission.getPoint()));
        // Any status other than 2 to 6 keeps the layout's own button text and both buttons.
        switch (mission.getStatus()) {
            case 2:
                btnAction.setText(R.string.text_btn_mission_start);
                break;
            case 3:
                btnAction.setText(R.string.mission_text_go);
                break;
            case 4:
                btnAction.setText(R.string.mission_clear_text_button);
                break;
            case 5:
                // Replaces the passed message with the reward text, and leaves a lone OK button
                // that only closes.
                tvMessage.setText(MessageFormat.format(getString(R.string.mission_reward_message), mission.getPoint()));
                btnAction.setText(R.string.common_ok);
                btnClose.setVisibility(View.GONE);
                break;
            case 6:
                // Hides the points and the Close button, leaving one button that leads on to the
                // advance missions.
                tvPoint.setVisibility(View.GONE);
                tvMessage.setText(R.string.mission_basic_completed);
                btnAction.setText(R.string.mission_see_advance);
                btnClose.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_mission_action) {
            // Status 6 sets the preference flag through setIsShowBasicMissionCompletedDialog(true)
            // before the click is handed over.
            if (mission.getStatus() == 6) {
                UserPreferences.getInstance().setIsShowBasicMissionCompletedDialog(true);
            }
            // Status 5 only closes. For any other status the click reaches the fragment only when
            // this dialog is its child.
            if (mission.getStatus() != 5 && getParentFragment() instanceof NewbieMissionsFragment) {
                ((NewbieMissionsFragment) getParentFragment()).performClickMission(mission);
            }
        }
        // Both buttons, and the action after being handed over, end by closing the dialog.
        dismiss();
    }
}
