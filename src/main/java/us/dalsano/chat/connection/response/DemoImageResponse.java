/*
 * Turns the demo image reply into a list of DemoImageEntity, one per img_id in the "data" array,
 * after reading the code.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ntq.lbs.mediapicker.activities.DemoImageEntity;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The example pictures the server lists, by image id. */
public class DemoImageResponse extends Response {
    private final ArrayList<DemoImageEntity> demoImageEntities = new ArrayList<>();

    public DemoImageResponse(ResponseData data) {
        // The no-argument super constructor is used and parseData is called here, after it
        // returns; only then has the field initializer made the list, so adding to it cannot hit
        // null.
        super();
        parseData(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray list = json.optJSONArray("data");
        for (int i = 0; list != null && i < list.length(); i++) {
            demoImageEntities.add(new DemoImageEntity(list.optJSONObject(i).optString("img_id")));
        }
    }

    public ArrayList<DemoImageEntity> getDemoImageEntities() {
        return demoImageEntities;
    }
}
