/*
 * Reads the reply's code and maps its "data" array to BuzzListCommentItem objects through Gson,
 * working from the array's JSON text.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.BuzzListCommentItem;

/** A page of the comments of a buzz, or of the replies to a comment. */
public class ListCommentResponse extends Response {
    /**
     * Null when the reply has no "data" array and empty for an empty one. The getter returns this
     * same list, not a copy.
     */
    private ArrayList<BuzzListCommentItem> comments;

    public ListCommentResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            // The TypeToken fixes the element type, so Gson builds BuzzListCommentItem objects
            // instead of falling back to generic maps.
            comments = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<BuzzListCommentItem>>() {
            }.getType());
        }
    }

    public ArrayList<BuzzListCommentItem> getComments() {
        return comments;
    }
}
