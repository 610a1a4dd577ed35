/*
 * Lists the timeless missions of one category under two tabs and moves mission statuses forward
 * through server requests. initData creates an empty adapter and requests the list. Each
 * list-bearing response is split into a completed list (status 5) and an incomplete list, and the
 * adapter shows whichever list belongs to the current tab. Tapping a row's reward area for status
 * 2, 3 or 4 stores the mission in currentMission and opens TimelessMissionDetailDialog, whose
 * button calls updateMission to send an update. The update response is parsed as a mission list
 * too, so after its own checks it can rebuild both tabs the same way.
 */
package us.dalsano.chat.ui.mission.timeless_mission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.base.adjust.AdjustSdk;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.ListTimelessMissionRequest;
import us.dalsano.chat.connection.request.UpdateTimelessMissionRequest;
import us.dalsano.chat.connection.response.ListTimelessMissionResponse;
import us.dalsano.chat.entity.TimelessMission;
import us.dalsano.chat.event.MissionEvent;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.mission.OnClickMissionListener;

public class TimelessMissionsFragment extends BaseFragment implements View.OnClickListener, OnClickMissionListener<TimelessMission>, ResponseReceiver {
    public static final String ARG_CATEGORY = "mission.category";

    /**
     * Loader ids select the parser in parseResponse and the branch taken in receiveResponse.
     */
    public static final int LOADER_GET_LIST_MISSION = 101;
    public static final int LOADER_UPDATE_MISSION = 102;

    private static final int TAB_INCOMPLETE = 0;
    private static final int TAB_COMPLETED = 1;

    private RecyclerView rvListMissions;

    /**
     * Refilled from each list response. A tab click hands one of them to the adapter.
     */
    private ArrayList<TimelessMission> completedMissions, incompleteMissions;
    private TimelessMissionAdapter adapter;
    /**
     * Set by onItemClick and read when the update response arrives. It is set to null after
     * response code 110.
     */
    private TimelessMission currentMission;

    /**
     * currentTab starts at 0, which is TAB_INCOMPLETE, so the incomplete list shows first.
     */
    int currentTab, category;

    public static TimelessMissionsFragment newInstance(int missionCategory) {
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, missionCategory);

        TimelessMissionsFragment fragment = new TimelessMissionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the default of 1 even when no arguments were given.
        category = 1;
        if (getArguments() != null) {
            category = getArguments().getInt(ARG_CATEGORY, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_timeless_mission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        if (mActionBar != null)
            mActionBar.syncActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActionBar != null)
            mActionBar.syncActionBar();
    }

    public void initView(View view) {
        ImageView imgListMissionCover = (ImageView) view.findViewById(R.id.img_list_mission_cover);
        if (category == 1)
            imgListMissionCover.setImageResource(R.drawable.bg_expert_mission_cover);
        else
            imgListMissionCover.setImageResource(R.drawable.bg_special_mission_cover);

        rvListMissions = (RecyclerView) view.findViewById(R.id.rv_list_missions);
        // Takes the list out of nested scrolling with its parent.
        ViewCompat.setNestedScrollingEnabled(rvListMissions, false);

        view.findViewById(R.id.tab_incomplete).setOnClickListener(this);
        view.findViewById(R.id.tab_completed).setOnClickListener(this);
    }

    public int getCategory() {
        return category;
    }

    public void initData() {
        completedMissions = new ArrayList<>();
        incompleteMissions = new ArrayList<>();
        // The adapter starts with no list and is filled once the first response arrives.
        adapter = new TimelessMissionAdapter(null, this);
        rvListMissions.setAdapter(adapter);
        requestListMission();
    }

    public void requestListMission() {
        ListTimelessMissionRequest request = new ListTimelessMissionRequest(category);
        requestServer(LOADER_GET_LIST_MISSION, request);
    }

    public void requestUpdateMission(TimelessMission mission) {
        UpdateTimelessMissionRequest request = new UpdateTimelessMissionRequest(mission, category);
        restartRequestServer(LOADER_UPDATE_MISSION, request);
    }

    @Subscribe
    public void onEvent(final MissionEvent event) {}

    public void updateMission(TimelessMission mission) {
        // Changes the passed mission in place before sending it. Statuses 2 and 3 become 3 and
        // status 4 becomes 5, while any other status is sent unchanged.
        switch (mission.getStatus()) {
            case 2:
            case 3: {
                mission.setStatus(3);
                break;
            }

            case 4: {
                mission.setStatus(5);
                break;
            }
        }

        requestUpdateMission(mission);
    }

    public void showMissionDialog(TimelessMission mission) {
        TimelessMissionDetailDialog dialog = TimelessMissionDetailDialog.newInstance(mission, category);
        // Using the child fragment manager makes this fragment the dialog's parent, which the
        // dialog's onClick checks for.
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Only status 5 counts as completed. Every other status, 4 included, goes to the incomplete
     * tab.
     */
    public static boolean isCompletedMission(TimelessMission mission) {
        return mission.getStatus() == 5;
    }

    public void refreshList() {
        requestListMission();
    }

    /**
     * Replaces currentMission with the item that has the same id in the fresh list, so the status
     * checks in receiveResponse see the server's value. If no id matches, the locally changed
     * object stays.
     */
    private void updateCurrentMission(Response response) {
        if (response instanceof ListTimelessMissionResponse) {
            ListTimelessMissionResponse missionResponse = (ListTimelessMissionResponse) response;
            if (missionResponse.getMissions() != null) {
                for (TimelessMission item : missionResponse.getMissions()) {
                    if (item.getId().equals(currentMission.getId())) {
                        currentMission = item;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_completed: {
                // Switching only on an actual tab change avoids refreshing the adapter when the
                // active tab is tapped again.
                if (currentTab != TAB_COMPLETED) {
                    rvListMissions.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.mission_bg_advance));
                    currentTab = TAB_COMPLETED;
                    adapter.refreshList(completedMissions);
                }
                break;
            }

            case R.id.tab_incomplete: {
                if (currentTab != TAB_INCOMPLETE) {
                    rvListMissions.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.mission_bg_basic));
                    currentTab = TAB_INCOMPLETE;
                    adapter.refreshList(incompleteMissions);
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(TimelessMission mission) {
        currentMission = mission;
        // Statuses 2 to 4 open the dialog. Status 5 and any other status only record the mission.
        switch (currentMission.getStatus()) {
            case 2:
            case 3:
            case 4: {
                showMissionDialog(currentMission);
                break;
            }
        }
    }

    @Override
    public void startRequest(int loaderId) {

    }

    @Override
    public Response parseResponse(int loaderID, ResponseData responseData, int requestType) {
        // Both loaders parse the same response type. Any other id yields null.
        switch (loaderID) {
            case LOADER_GET_LIST_MISSION:
            case LOADER_UPDATE_MISSION: {
                return new ListTimelessMissionResponse(responseData);
            }
        }
        return null;
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // The loader is destroyed before the response is handled, so the next request on the same
        // id starts afresh.
        getLoaderManager().destroyLoader(loader.getId());
        switch (loader.getId()) {
            case LOADER_UPDATE_MISSION: {
                // On code 110 the mission is removed from the adapter, and the method returns
                // without rebuilding the tabs from this response.
                if (response.getCode() == 110) {
                    adapter.removeMission(currentMission);
                    currentMission = null;
                    return;
                } else {
                    updateCurrentMission(response);
                    // A resulting status of 3 navigates home and skips the list rebuild. A status
                    // of 5 reports completion through AdjustSdk and then falls through to rebuild
                    // the lists.
                    if (currentMission.getStatus() == 3) {
                        mNavigationManager.goHome();
                        return;
                    } else if (currentMission.getStatus() == 5) {
                        AdjustSdk.trackCompleteMissionPerformer();
                    }
                }
            }
        }

        // Reached for list loads and for updates that did not return early. A null mission list
        // leaves both tabs as they were.
        if (response instanceof ListTimelessMissionResponse) {
            ListTimelessMissionResponse missionResponse = (ListTimelessMissionResponse) response;
            if (missionResponse.getMissions() != null) {
                // Clearing first stops repeated responses from adding the same missions twice.
                completedMissions.clear();
                incompleteMissions.clear();
                for (TimelessMission mission : missionResponse.getMissions()) {
                    if (isCompletedMission(mission)) {
                        completedMissions.add(mission);
                    } else {
                        incompleteMissions.add(mission);
                    }
                }

                // For example, missions with statuses 2, 4 and 5 give two incomplete rows and one
                // completed row, and only the active tab's list is shown.
                if (currentTab == TAB_INCOMPLETE) {
                    adapter.refreshList(incompleteMissions);
                } else {
                    adapter.refreshList(completedMissions);
                }
            }
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }
}
