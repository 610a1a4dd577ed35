/*
 * Reads a page of people from the reply: Gson maps the "list" array inside "data" to MeetPeople
 * objects, and two booleans say whether more pages exist and whether this page repeats an earlier
 * one.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.MeetPeople;

/** A page of people, with whether more follow and whether the server repeated an earlier page. */
public class MeetPeopleResponse extends Response {
    private List<MeetPeople> peoples;
    private boolean isMoreAvailable;
    private boolean isDuplicate;

    public MeetPeopleResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Set to an empty list first, so getPeoples returns an empty list, not null, after parsing
        // even when "data" or "list" is missing.
        peoples = new ArrayList<>();
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            JSONArray list = body.optJSONArray("list");
            if (list != null) {
                // Replaces the empty list only when "list" is an array. Both flags stay false when
                // "data" itself is missing.
                peoples = new Gson().fromJson(list.toString(), new TypeToken<List<MeetPeople>>() {
                }.getType());
            }
            isMoreAvailable = body.optBoolean("is_more_available");
            isDuplicate = body.optBoolean("is_duplicate");
        }
    }

    public List<MeetPeople> getPeoples() {
        return peoples;
    }

    public boolean isMoreAvaiable() {
        return isMoreAvailable;
    }

    public boolean isDuplicate() {
        return isDuplicate;
    }
}
