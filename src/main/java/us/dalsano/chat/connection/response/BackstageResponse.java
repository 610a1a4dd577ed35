/*
 * Turns a backstage pictures reply into its code and a list of img_id strings.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The image ids of a user's backstage pictures. */
public class BackstageResponse extends Response {
    private List<String> imageIds;

    public BackstageResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        // The list is made before the array check, so getImageIds gives an empty list, not null,
        // when "data" is missing or not an array; an entry without img_id adds "".
        imageIds = new ArrayList<>();
        JSONArray list = json.optJSONArray("data");
        for (int i = 0; list != null && i < list.length(); i++) {
            imageIds.add(list.optJSONObject(i).optString("img_id"));
        }
    }

    public List<String> getImageIds() {
        return imageIds;
    }
}
