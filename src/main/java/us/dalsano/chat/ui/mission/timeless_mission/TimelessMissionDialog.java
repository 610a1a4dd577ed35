/*
 * Offers a mission category to the user and, when start is pressed, asks the parent
 * PeopleListFragment to open the mission list for that category. The category comes from the
 * arguments and defaults to 1. It both picks the top image and is passed on when the list is
 * opened.
 */
package us.dalsano.chat.ui.mission.timeless_mission;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.BaseDialogFragment;
import us.dalsano.chat.ui.PeopleListFragment;

public class TimelessMissionDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String ARG_MISSION_TYPE = "mission.type";

    private ImageView imgTop;
    /**
     * Package-private category, read when the start button opens the list.
     */
    int mMissionCategory;

    public static TimelessMissionDialog newInstance(int missionType) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_MISSION_TYPE, missionType);

        TimelessMissionDialog dialog = new TimelessMissionDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_mission_expert;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btn_start_mission).setOnClickListener(this);
        view.findViewById(R.id.btn_dismiss).setOnClickListener(this);
        imgTop = view.findViewById(R.id.img_top);
    }

    @Override
    public void initData() {
        // Set before the Bundle check so that a dialog built without arguments still uses category
        // 1.
        mMissionCategory = 1;
        if (getArguments() != null) {
            mMissionCategory = getArguments().getInt(ARG_MISSION_TYPE, 1);
        }
        // Only 1 and 2 set an image. Any other value keeps the layout's image but is still
        // forwarded on start.
        if (mMissionCategory == 1)
            imgTop.setImageResource(R.drawable.img_top_expert_mission_dialog);
        else if (mMissionCategory == 2)
            imgTop.setImageResource(R.drawable.img_top_special_mission_dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss: {
                dismiss();
                break;
            }

            case R.id.btn_start_mission: {
                if (getParentFragment() instanceof PeopleListFragment) {
                    ((PeopleListFragment) getParentFragment()).openTimelessMissionList(mMissionCategory);
                }
                // Runs whether or not the parent is a PeopleListFragment, so the dialog closes
                // even when no list opens.
                dismiss();
                break;
            }
        }
    }
}
