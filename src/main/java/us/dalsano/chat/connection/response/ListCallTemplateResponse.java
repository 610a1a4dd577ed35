/*
 * Turns the reply's "data" array into TemplateItem objects with Gson and keeps the resulting list.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.TemplateItem;

public class ListCallTemplateResponse extends Response {
    /**
     * Stays null when the reply has no "data" array, and is empty when that array is empty.
     */
    private List<TemplateItem> templateItems;

    public ListCallTemplateResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            // The anonymous TypeToken keeps the element type at runtime, so each entry becomes a
            // TemplateItem.
            templateItems = new Gson().fromJson(array.toString(), new TypeToken<List<TemplateItem>>() {
            }.getType());
        }
    }

    public List<TemplateItem> getTemplateItems() {
        return templateItems;
    }
}
