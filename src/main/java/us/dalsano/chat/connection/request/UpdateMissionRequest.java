/*
 * Builds the "update_mission" call body for one mission and the status to set.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.preferece.UserPreferences;

/** Moves a newbie mission to a status: 3 started, 5 reward claimed. */
public class UpdateMissionRequest extends RequestParams {
    @SerializedName("unique_name")
    private String uniqueName;
    @SerializedName("status")
    private int status;

    public UpdateMissionRequest(String uniqueName, int status) {
        this.api = "update_mission";
        // The token is read from UserPreferences when the request is built, so it holds whatever
        // session is stored at that moment.
        this.token = UserPreferences.getInstance().getToken();
        this.uniqueName = uniqueName;
        this.status = status;
    }
}
