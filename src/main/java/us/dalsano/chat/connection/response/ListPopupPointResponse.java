/*
 * Reads the reply's code and maps its "data" array onto PopUpGetPoints objects through Gson.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.PopUpGetPoints;

/** The point pop-ups to show; null when the reply holds none. */
public class ListPopupPointResponse extends Response {
    /**
     * Left null when "data" is missing or is not an array, while an empty array gives an empty
     * list, so callers see two different results for having nothing.
     */
    private List<PopUpGetPoints> popUpGetPointsList;

    public ListPopupPointResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray list = json.optJSONArray("data");
        if (list != null) {
            // The TypeToken subclass hands List<PopUpGetPoints> to Gson, so each item is built as
            // that class.
            popUpGetPointsList = new Gson().fromJson(list.toString(), new TypeToken<List<PopUpGetPoints>>() {
            }.getType());
        }
    }

    public List<PopUpGetPoints> getPopUpGetPointsList() {
        return popUpGetPointsList;
    }
}
