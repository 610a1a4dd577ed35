/*
 * Reads the reply's code and converts its "data" array into VibrateItem objects with Gson.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.VibrateItem;

public class ListVibrateResponse extends Response {
    /**
     * Stays null when "data" is missing or is not an array, and is empty for an empty array.
     */
    private List<VibrateItem> vibrateItems;

    public ListVibrateResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            // The TypeToken carries List<VibrateItem> at runtime, so each entry becomes a
            // VibrateItem.
            vibrateItems = new Gson().fromJson(array.toString(), new TypeToken<List<VibrateItem>>() {
            }.getType());
        }
    }

    public List<VibrateItem> getVibrateItems() {
        return vibrateItems;
    }
}
