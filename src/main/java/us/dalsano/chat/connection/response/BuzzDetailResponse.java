/*
 * Reads a buzz detail reply: the code, then the "data" object mapped by Gson onto BuzzListItem,
 * the type the buzz list uses.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.BuzzListItem;

/** A buzz with the first page of its comments. */
public class BuzzDetailResponse extends Response {
    private BuzzListItem buzzListItem;

    public BuzzDetailResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject buzz = json.optJSONObject("data");
        if (buzz != null) {
            // The object is turned back into text and parsed by a new default Gson; without a data
            // object the item stays null.
            buzzListItem = new Gson().fromJson(buzz.toString(), BuzzListItem.class);
        }
    }

    public BuzzListItem getBuzzListItem() {
        return buzzListItem;
    }
}
