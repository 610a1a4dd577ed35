package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.preferece.UserPreferences;

/** Asks for the signed-in user's timeless missions of a category (1 expert, 2 special). */
public class ListTimelessMissionRequest extends RequestParams {
    @SerializedName("category")
    private int category;

    /**
     * category is sent unchecked; only 1 and 2 are named above. The token comes from preferences.
     */
    public ListTimelessMissionRequest(int category) {
        this.api = "list_timeless_mission";
        this.token = UserPreferences.getInstance().getToken();
        this.category = category;
    }
}
