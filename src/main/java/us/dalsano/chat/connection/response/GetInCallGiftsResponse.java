/*
 * Turns a reply whose "data" is a JSON array into a list of Gift objects, which Gson maps from the
 * array's text.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.Gift;

public class GetInCallGiftsResponse extends Response {
    /**
     * Stays null when "data" is missing or is not an array; an empty array gives an empty list
     * instead.
     */
    private List<Gift> giftList;

    public GetInCallGiftsResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            // The anonymous TypeToken subclass carries the element type List<Gift>, so Gson builds
            // Gift items instead of untyped maps.
            giftList = new Gson().fromJson(array.toString(), new TypeToken<List<Gift>>() {
            }.getType());
        }
    }

    public List<Gift> getGiftList() {
        return giftList;
    }
}
