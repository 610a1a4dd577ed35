package us.dalsano.chat.connection.request;

import us.dalsano.chat.util.preferece.UserPreferences;

/** Asks for the signed-in user's newbie missions, basic and advance, with their state. */
public class ListMissionRequest extends RequestParams {

    /**
     * Token from preferences at build time; no category is sent, unlike the timeless list.
     */
    public ListMissionRequest() {
        this.api = "list_mission";
        this.token = UserPreferences.getInstance().getToken();
    }
}
