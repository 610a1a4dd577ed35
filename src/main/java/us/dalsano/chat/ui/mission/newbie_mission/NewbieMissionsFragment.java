/*
 * Shows the newbie missions in two tabs, basic and advance, loads them from the server and turns
 * taps on missions into status updates, reward dialogs or navigation. Server calls go through
 * restartRequestServer with one of three loader ids. parseResponse builds a ListMissionResponse
 * for each id, and receiveResponse routes by id, either redrawing through handleGetListMission or
 * posting to the Handler so updateMissionCallback runs. performClickMission stores
 * currentSelectedMission before a request, the reply handlers read it, and updateMissionCallback
 * clears it. isBasicMission keeps the chosen tab across reloads, which happen on every resume and
 * every MissionEvent.
 */
package us.dalsano.chat.ui.mission.newbie_mission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.adjust.AdjustSdk;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.ListMissionRequest;
import us.dalsano.chat.connection.request.UpdateMissionRequest;
import us.dalsano.chat.connection.response.ListMissionResponse;
import us.dalsano.chat.entity.Mission;
import us.dalsano.chat.event.MissionEvent;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.MyPageEditFragment;
import us.dalsano.chat.ui.account.ChangePasswordActivity;
import us.dalsano.chat.ui.backstage.ManageBackstageActivity;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragment;
import us.dalsano.chat.ui.chat.OnlineSettingFragment;
import us.dalsano.chat.ui.customeview.LockedMissionDialog;
import us.dalsano.chat.ui.customeview.TimerTextView;
import us.dalsano.chat.ui.mission.OnClickMissionListener;
import us.dalsano.chat.ui.notification.NotificationPageFragment;
import us.dalsano.chat.ui.point.BuyPointActivity;
import us.dalsano.chat.ui.template.TemplateFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Serves as its own tab click listener, loader response receiver and the adapter's mission click
 * listener.
 */
public class NewbieMissionsFragment extends BaseFragment implements View.OnClickListener, ResponseReceiver, OnClickMissionListener<Mission> {

    /**
     * Nothing is done on loader reset, so the last drawn list stays on screen.
     */
    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public void startRequest(int loaderId) {

    }

    private RecyclerView mMissionList;
    /**
     * True while the basic tab is shown; handleGetListMission reads it to pick which list to
     * redraw, so a reload keeps the current tab.
     */
    private boolean isBasicMission = true;
    /**
     * Built in onCreate; it receives message 1 after a start update succeeds.
     */
    private Handler handler;
    private TextView tvBasicMissionCleared;
    private TextView tvAdvanceMissionCleared;
    private TimerTextView tvMissionRemainTime;
    /**
     * Copied from each list response; it decides whether the advance tab opens and whether the
     * lock overlay shows.
     */
    private boolean isUnlockAdvanceMission;
    /**
     * Each loader id also selects how parseResponse and receiveResponse treat the reply.
     */
    private static final int LOADER_UPDATE_MISSION_START = 1001;
    private static final int LOADER_UPDATE_MISSION_REWARD = 121314;
    private static final int LOADER_REQUEST_LIST_MISSION = 1120;
    /**
     * Set by performClickMission and read when the server answers; while null,
     * updateMissionCallback and showMissionDialogReward do nothing.
     */
    private Mission currentSelectedMission = null;
    private NewbieMissionAdapter newbieMissionAdapter;
    /**
     * Null until the first list arrives, and tab clicks are ignored until then.
     */
    private ListMissionResponse listMissionResponse;
    private ArrayList<Mission> listMission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback field is set by its initializer when the fragment is constructed, so it is
        // non-null here.
        handler = new Handler(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_newbie_mission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initData must run after initView because it needs mMissionList.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so events are only received while started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, including the return from a screen opened by
        // getDestinationFragment.
        restartRequestServer(LOADER_REQUEST_LIST_MISSION, new ListMissionRequest());
    }

    public void initView(View view) {
        mMissionList = view.findViewById(R.id.rv_list_missions);
        view.findViewById(R.id.tab_basic).setOnClickListener(this);
        view.findViewById(R.id.tab_advance).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.img_list_mission_cover)).setImageResource(R.drawable.bg_newbie_mission_cover);
        final TextView tvTabIncomplete = view.findViewById(R.id.tv_tab_incomplete);
        tvTabIncomplete.setText(R.string.mission_text_basic_tab);
        tvTabIncomplete.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_basic_mission_badge, 0, 0, 0);

        ((TextView) view.findViewById(R.id.tv_tab_completed)).setText(R.string.mission_text_advance_tab);

        tvBasicMissionCleared = view.findViewById(R.id.basic_cleared);
        tvAdvanceMissionCleared = view.findViewById(R.id.advance_cleared);
        tvMissionRemainTime = view.findViewById(R.id.mission_remain_time);
    }

    public void initData() {
        listMission = new ArrayList<>();
        newbieMissionAdapter = new NewbieMissionAdapter(listMission, this);
        mMissionList.setAdapter(newbieMissionAdapter);
        mMissionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off for the list.
        ViewCompat.setNestedScrollingEnabled(mMissionList, false);
    }

    /**
     * Only message 1 is handled. It runs updateMissionCallback on the message queue after the
     * loader callback returns. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler.Callback callback = message -> {
        switch (message.what) {
            case 1:
                updateMissionCallback(currentSelectedMission);
                break;
        }

        return false;
    };

    public void updateMissionCallback(Mission mission) {

        // Null means no mission is waiting for a follow-up.
        if (mission == null) {
            return;
        }

        // a finished mission only needs the list refreshed, otherwise navigate to where it can be done
        if (mission.getCurrent_steps() == (mission.getTotal_steps())) {
            restartRequestServer(LOADER_REQUEST_LIST_MISSION, new ListMissionRequest());
        } else {
            Fragment destination = getDestinationFragment(mission.getUnique_name());
            // A null destination, either from an unknown name or a case that started an Activity
            // itself, leads to no navigation.
            if (destination != null) {
                // The home page is reached through goHome rather than by pushing a new
                // MainFragment.
                if (destination instanceof MainFragment) {
                    mNavigationManager.goHome();
                } else {
                    mNavigationManager.replacePage(destination);
                }
            }
        }

        // Cleared so a later reply does not act on the same mission again.
        this.currentSelectedMission = null;
    }

    /**
     * Return destination fragment based on mission unique_name
     *
     * @param unique_name unique name of the mission
     */
    protected Fragment getDestinationFragment(String unique_name) {
        // Unknown names return null. The email, backstage and point cases start an Activity here
        // and then return null. For example "purchase_points" opens BuyPointActivity with request
        // code 1 and the caller navigates nowhere.
        switch (unique_name) {
            case "set_about_info":
            case "set_avatar_image_2":
            case "set_avatar_image":
            case "set_appeal_comment":
                return MyPageEditFragment.newInstance(true);
            case "set_template":
            case "send_message_by_template":
                return TemplateFragment.newInstance(1);
            case "register_email":
            case "register_email_2":
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case "upload_backstage_image":
                ManageBackstageActivity.startManagerBackstage(getActivity(), UserPreferences.getInstance().getUserId());
                break;
            case "purchase_points":
                BuyPointActivity.newInstanceForResult(getActivity(), 1);
                break;
            case "visit_notification_page":
                return NotificationPageFragment.newInstance(false, 0);
            case "like_buzz":
            case "comment_buzz":
                // The buzz tab depends on user type: type 0 opens "Local", any other type opens
                // "New".
                if (UserPreferences.getInstance().getUserType() == 0) {
                    return BuzzFragment.newInstance(false, "Local");
                } else {
                    return BuzzFragment.newInstance(false, "New");
                }
            case "send_message":
            case "send_messages":
            case "add_favorite":
            case "add_footprint":
            case "make_call":
            case "make_video_call":
            case "follow_users":
            case "login_following_day":
                return MainFragment.newInstance(0);
            case "set_call_waiting":
                return new OnlineSettingFragment();
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_basic:
                // when click to tab mission basic
                if (listMissionResponse != null) {
                    mMissionList.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.mission_bg_basic));
                    listMission = listMissionResponse.getBasic_missions();
                    newbieMissionAdapter.updateItems(listMission);
                    isBasicMission = true;
                }
                break;
            case R.id.tab_advance:
                // when click to mission advance
                if (listMissionResponse == null || listMissionResponse.isLockTab()) {
                    break;
                }
                if (isUnlockAdvanceMission) {
                    boolean basicCompletedDialogShown = UserPreferences.getInstance().getIsShowBasicMissionCompletedDialog();
                    // Until the completion dialog has been shown, the tap opens a dialog for a
                    // placeholder mission with status 6, the status performClickMission treats as
                    // switching to the advance list, instead of switching directly.
                    if (!basicCompletedDialogShown) {
                        Mission mission = new Mission();
                        mission.setStatus(6);
                        MissionDialog.newInstance(mission, "").show(getChildFragmentManager(), "");
                    } else {
                        mMissionList.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.mission_bg_advance));
                        newbieMissionAdapter.updateItems(listMissionResponse.getAdvance_missions());
                        isBasicMission = false;
                    }
                } else {
                    // Advance missions are still locked, so only an explanation dialog is shown.
                    LockedMissionDialog.newInstance(getString(R.string.mission_advance_block_dialog_mess)).show(getChildFragmentManager(), "");
                }
        }
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // The loader is destroyed once its reply is handled, before the reply is routed.
        getLoaderManager().destroyLoader(loader.getId());
        if (loader.getId() == LOADER_REQUEST_LIST_MISSION) {
            handleGetListMission((ListMissionResponse) response);
        } else if (loader.getId() == LOADER_UPDATE_MISSION_START) {
            // The reply body of a start update is not used; the handler message triggers
            // updateMissionCallback for the stored mission.
            this.handler.sendEmptyMessage(1);
        } else if (loader.getId() == LOADER_UPDATE_MISSION_REWARD) {
            // The reward dialog is shown for the stored mission first, then the list is redrawn
            // from the same reply and the completion is tracked.
            showMissionDialogReward();
            handleGetListMission((ListMissionResponse) response);
            AdjustSdk.trackCompleteMissionPerformer();
        }
    }

    /**
     * Redraws the current tab, the lock overlay, both completed counters and the remaining-time
     * timer from one response, and stores the response for later tab clicks.
     */
    private void handleGetListMission(ListMissionResponse response) {
        this.listMissionResponse = response;
        isUnlockAdvanceMission = response.isUnlock_advance_missions();

        if (isBasicMission) {
            mMissionList.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.mission_bg_basic));
            newbieMissionAdapter.updateItems(response.getBasic_missions());
        } else {
            mMissionList.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.mission_bg_advance));
            newbieMissionAdapter.updateItems(response.getAdvance_missions());
        }
        // The overlay over the advance tab is hidden once advance missions are unlocked.
        if (isUnlockAdvanceMission) {
            getView().findViewById(R.id.view_lock_tab).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.view_lock_tab).setVisibility(View.VISIBLE);
        }
        // Completed count and total count are passed to the format string in that order, once for
        // each tab.
        tvBasicMissionCleared.setText(String.format(
                getString(R.string.text_completed_mission),
                response.getCompleted_basic_missions(),
                response.getTotal_basic_missions()));
        tvAdvanceMissionCleared.setText(String.format(
                getString(R.string.text_completed_mission),
                response.getCompleted_advance_missions(),
                response.getTotal_advance_missions()));
        tvMissionRemainTime.setSourceTime(response.getRemaining_time());
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData responseData, int requestType) {
        // All three ids parse to ListMissionResponse, which receiveResponse casts to; any other id
        // gives null.
        if (loaderID == LOADER_REQUEST_LIST_MISSION) {
            return new ListMissionResponse(responseData);
        } else if (loaderID == LOADER_UPDATE_MISSION_START) {
            return new ListMissionResponse(responseData);
        } else if (loaderID == LOADER_UPDATE_MISSION_REWARD) {
            return new ListMissionResponse(responseData);
        }
        return null;
    }

    @Override
    public void onItemClick(Mission mission) {
        // Status 1 shows a locked dialog, and statuses 2, 3 and 4 show the mission dialog. Other
        // statuses are ignored.
        switch (mission.getStatus()) {
            case 1:
                LockedMissionDialog.newInstance(getActivity().getResources().getString(R.string.mission_block_dialog_mess)).show(getChildFragmentManager(), "");
                break;
            case 2:
                showMissionDialog(mission, mission.getDescription());
                break;
            case 3:
                if (mission.getCurrent_steps() == 0) {
                    showMissionDialog(mission, mission.getDescription());
                } else if (mission.getCurrent_steps() == mission.getTotal_steps()) {
                    // A status 3 mission whose steps are complete, for example 5 of 5, is marked 4
                    // on the item itself without a server call. The dialog then offers the reward
                    // path that performClickMission takes for status 4.
                    mission.setStatus(4);
                    showMissionDialog(mission, mission.getDescription());
                } else {
                    showMissionDialog(mission, mission.getDescription());
                }
                break;
            case 4:
                showMissionDialog(mission, mission.getDescription());
        }
    }


    /**
     * Show mission dialog reward
     */
    private void showMissionDialogReward() {
        if (this.currentSelectedMission == null) {
            return;
        }

        // Status 5 is set on the stored mission so the dialog shows it as rewarded.
        this.currentSelectedMission.setStatus(5);
        // The tag check keeps a second reward dialog from stacking on one still open.
        if (getChildFragmentManager().findFragmentByTag("dialog_mission_reward") == null) {
            MissionDialog.newInstance(this.currentSelectedMission, this.currentSelectedMission.getDescription()).show(getChildFragmentManager(), "dialog_mission_reward");
        }
    }

    public void showMissionDialog(Mission mission, String mess) {
        MissionDialog.newInstance(mission, mess).show(getChildFragmentManager(), "");
    }

    public void performClickMission(Mission mission) {
        // Stored before any request so the reply handlers know which mission it was for.
        this.currentSelectedMission = mission;

        // Status 2 asks the server to set the status to 3, and status 4 asks for 5. Status 6
        // switches to the advance list, and status 3 navigates at once without a request.
        if (mission.getStatus() == 2) {
            restartRequestServer(LOADER_UPDATE_MISSION_START, new UpdateMissionRequest(mission.getUnique_name(), 3));
        } else if (mission.getStatus() == 4) {
            restartRequestServer(LOADER_UPDATE_MISSION_REWARD, new UpdateMissionRequest(mission.getUnique_name(), 5));
        } else if (mission.getStatus() == 6) {
            mMissionList.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.mission_bg_advance));
            // listMissionResponse was non-null when onClick opened the status 6 dialog.
            newbieMissionAdapter.updateItems(listMissionResponse.getAdvance_missions());
            isBasicMission = false;
        } else if (mission.getStatus() == 3) {
            updateMissionCallback(mission);
        }
    }

    @Subscribe
    public void onEvent(final MissionEvent missionEvent) {
        if (missionEvent == null) {
            return;
        }
        // Every MissionEvent reloads the mission list.
        restartRequestServer(LOADER_REQUEST_LIST_MISSION, new ListMissionRequest());
    }

}
