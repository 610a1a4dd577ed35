/*
 * Reads a page of people from the "data" array, mapping each entry with Gson onto
 * PeopleConnection, after reading the reply code.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.PeopleConnection;

/** A page of a people list (followers, following); null when the reply has no "data" array. */
public class ConnectionResponse extends Response {
    private List<PeopleConnection> listPeople;

    public ConnectionResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            // A new Gson parses the array's text again; the TypeToken keeps the element type, so
            // the list holds PeopleConnection objects, and an empty array gives an empty list.
            listPeople = new Gson().fromJson(array.toString(), new TypeToken<List<PeopleConnection>>() {
            }.getType());
        }
    }

    public List<PeopleConnection> getListPeople() {
        return listPeople;
    }
}
