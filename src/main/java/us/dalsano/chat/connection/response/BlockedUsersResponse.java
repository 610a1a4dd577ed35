/*
 * Turns a blocked-users reply into its code and two lists filled side by side from the "data"
 * array.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The users the user has blocked, by id and name. */
public class BlockedUsersResponse extends Response {
    private List<String> userIds;
    private List<String> userNames;

    public BlockedUsersResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        // Both lists start empty before the loop, so the getters give empty lists rather than null
        // when "data" is absent.
        userIds = new ArrayList<>();
        userNames = new ArrayList<>();
        JSONArray list = json.optJSONArray("data");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Each entry adds to both lists, so index i of userIds and of userNames refers to the
            // same user; a missing key adds "".
            JSONObject user = list.optJSONObject(i);
            userIds.add(user.optString("user_id"));
            userNames.add(user.optString("user_name"));
        }
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public List<String> getUserNames() {
        return userNames;
    }
}
