/*
 * Either button first clears the show-mission-dialog preference, so the dialog is not offered
 * again whichever choice is made. If the parent fragment is a HomeFragment, the dialog then calls
 * that fragment with the choice, and it always dismisses itself. No data is read, so initData is
 * empty.
 */
package us.dalsano.chat.ui.mission.newbie_mission;

import android.view.View;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.BaseDialogFragment;
import us.dalsano.chat.ui.HomeFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Tells a new user about the missions, once: from HomeFragment, either to the mission list or on
 * to the home screen's next dialog.
 */
public class NewMissionDialog extends BaseDialogFragment implements View.OnClickListener {

    public static NewMissionDialog newInstance() {
        return new NewMissionDialog();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_new_mission;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btn_new_mission_open).setOnClickListener(this);
        view.findViewById(R.id.btn_new_mission_later).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // Cleared before the parent check, so the choice counts even when the parent is not a
        // HomeFragment.
        UserPreferences.getInstance().setIsShowMissionDialog(false);
        if (getParentFragment() instanceof HomeFragment) {
            HomeFragment home = (HomeFragment) getParentFragment();
            // The open button goes to the mission list; any other click, that is the later button,
            // tells HomeFragment to go on without it.
            if (v.getId() == R.id.btn_new_mission_open) {
                home.goToListMission();
            } else {
                home.cancelGoToListMission();
            }
        }
        // Closes after the parent is told, whichever button was pressed.
        dismiss();
    }
}
