/*
 * Reads the reply's code and converts the "data" array into News objects with Gson.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.News;

/** The news list; null when the reply has no "data" array. */
public class ListNewsResponse extends Response {
    private List<News> newsList;

    public ListNewsResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            // The array is written back to text for Gson. An empty array yields an empty list, and
            // any entry key that has no matching News field is ignored.
            newsList = new Gson().fromJson(array.toString(), new TypeToken<List<News>>() {
            }.getType());
        }
    }

    public List<News> getNewsList() {
        return newsList;
    }
}
