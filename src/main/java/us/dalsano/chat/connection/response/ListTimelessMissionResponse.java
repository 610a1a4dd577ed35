/*
 * Reads the reply's code and maps its "data" array onto TimelessMission objects with Gson.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.TimelessMission;

/** The timeless missions of a category; null when the reply holds none. */
public class ListTimelessMissionResponse extends Response {
    /**
     * Null when "data" is missing or is not an array; an empty array instead gives an empty list.
     */
    private List<TimelessMission> missions;

    public ListTimelessMissionResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray list = json.optJSONArray("data");
        if (list != null) {
            // The anonymous TypeToken keeps the generic element type, so Gson creates
            // TimelessMission objects rather than maps, working from the array's text.
            missions = new Gson().fromJson(list.toString(), new TypeToken<List<TimelessMission>>() {
            }.getType());
        }
    }

    public List<TimelessMission> getMissions() {
        return missions;
    }
}
