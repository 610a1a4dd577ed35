/*
 * Parses a mission-list reply into counters, flags, a remaining-time string and two Mission lists,
 * advanced and basic. parseData reads can_start_mission and remaining_time before decoding either
 * array, because getListMissionFromJson consults both to decide whether each mission can start.
 * The same pass sets mIsLockTab, which callers read through isLockTab and may overwrite with
 * setIsLockTab.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.Mission;

public class ListMissionResponse extends Response {
    /**
     * Counters and flags keep their Java defaults (0, false, null) for any key the reply omits.
     */
    private int total_advance_missions;
    private int completed_advance_missions;
    private boolean can_start_mission;
    private boolean unlock_advance_missions;
    private int completed_basic_missions;
    private int total_basic_missions;
    private String remaining_time;
    private boolean mIsLockTab;

    /**
     * Stay null, not empty, when their keys are absent, and the getters return them as is.
     */
    private ArrayList<Mission> advance_missions;
    private ArrayList<Mission> basic_missions;

    public ListMissionResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        try {
            JSONObject json = data.getJSONObject();
            if (json != null) {
                if (json.has("code")) {
                    setCode(json.getInt("code"));
                }
                if (json.has("data")) {
                    JSONObject dataJson = json.getJSONObject("data");
                    if (dataJson.has("total_advance_missions")) {
                        total_advance_missions = dataJson.getInt("total_advance_missions");
                    }
                    if (dataJson.has("completed_advance_missions")) {
                        completed_advance_missions = dataJson.getInt("completed_advance_missions");
                    }
                    if (dataJson.has("can_start_mission")) {
                        can_start_mission = dataJson.getBoolean("can_start_mission");
                    }
                    if (dataJson.has("unlock_advance_missions")) {
                        unlock_advance_missions = dataJson.getBoolean("unlock_advance_missions");
                    }
                    if (dataJson.has("completed_basic_missions")) {
                        completed_basic_missions = dataJson.getInt("completed_basic_missions");
                    }
                    if (dataJson.has("total_basic_missions")) {
                        total_basic_missions = dataJson.getInt("total_basic_missions");
                    }
                    if (dataJson.has("remaining_time")) {
                        remaining_time = dataJson.getString("remaining_time");
                    }
                    // One Gson instance decodes both arrays; advanced missions are flagged
                    // non-basic and basic ones basic.
                    Gson gson = new Gson();
                    if (dataJson.has("advance_missions")) {
                        advance_missions = getListMissionFromJson(gson, dataJson.getJSONArray("advance_missions"), false);
                    }
                    if (dataJson.has("basic_missions")) {
                        basic_missions = getListMissionFromJson(gson, dataJson.getJSONArray("basic_missions"), true);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException is only printed and no status code is set, so fields read before the
            // failure keep their values.
            e.printStackTrace();
        }
    }

    /**
     * Decodes each element's JSON text into a Mission with Gson, then sets its basic flag and
     * start permission. When can_start_mission is true every mission can start. Otherwise a
     * remaining_time of "000000" blocks all of them, and any other value blocks only missions with
     * status 2. mIsLockTab is overwritten for each mission, so it ends up matching the last
     * mission decoded, which is the last basic mission when basic_missions is present. An empty
     * array leaves it unchanged.
     */
    private ArrayList<Mission> getListMissionFromJson(Gson gson, JSONArray jsonMissions, boolean isBassicMission) throws JSONException {
        ArrayList<Mission> missions = new ArrayList<>();
        int length = jsonMissions.length();
        for (int i = 0; i < length; i++) {
            Mission mission = gson.fromJson(jsonMissions.getString(i), Mission.class);
            mission.setBasicMission(isBassicMission);
            if (!can_start_mission) {
                // A missing "remaining_time" is handled like time left.
                if ("000000".equals(getRemaining_time())) {
                    mission.setCanStart(false);
                    mIsLockTab = true;
                } else {
                    // Example: with can_start_mission false and remaining_time "010000", a mission
                    // of status 2 is locked and sets mIsLockTab true, while one of status 1 can
                    // start and sets it false.
                    if (mission.getStatus() == 2) {
                        mission.setCanStart(false);
                        mIsLockTab = true;
                    } else {
                        mission.setCanStart(true);
                        mIsLockTab = false;
                    }
                }
            } else {
                mission.setCanStart(true);
                mIsLockTab = false;
            }
            missions.add(mission);
        }
        return missions;
    }

    public int getTotal_advance_missions() {
        return total_advance_missions;
    }

    public int getCompleted_advance_missions() {
        return completed_advance_missions;
    }

    public boolean isCan_start_mission() {
        return can_start_mission;
    }

    public boolean isUnlock_advance_missions() {
        return unlock_advance_missions;
    }

    public int getCompleted_basic_missions() {
        return completed_basic_missions;
    }

    public int getTotal_basic_missions() {
        return total_basic_missions;
    }

    public String getRemaining_time() {
        return remaining_time;
    }

    public ArrayList<Mission> getAdvance_missions() {
        return advance_missions;
    }

    public ArrayList<Mission> getBasic_missions() {
        return basic_missions;
    }

    public boolean isLockTab() {
        return mIsLockTab;
    }

    public void setIsLockTab(boolean isLockTab) {
        this.mIsLockTab = isLockTab;
    }
}
