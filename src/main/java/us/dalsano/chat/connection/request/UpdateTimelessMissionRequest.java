/*
 * Builds the "update_timeless_mission" call body from a TimelessMission and its category, taking
 * the token from UserPreferences when built.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.entity.TimelessMission;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Moves a timeless mission of a category to the status it holds: 3 started, 5 reward claimed. */
public class UpdateTimelessMissionRequest extends RequestParams {
    @SerializedName("id")
    private String id;
    @SerializedName("status")
    private int status;
    @SerializedName("category")
    private int category;

    public UpdateTimelessMissionRequest(TimelessMission mission, int category) {
        this.api = "update_timeless_mission";
        this.token = UserPreferences.getInstance().getToken();
        // Id and status are copied from the mission now, so its status must be set before
        // building; later changes to the mission are not sent.
        this.id = mission.getId();
        this.status = mission.getStatus();
        this.category = category;
    }
}
