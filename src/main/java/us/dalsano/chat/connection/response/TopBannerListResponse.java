/*
 * Turns a server reply into a TopBanner list and a status code: parseData reads the optional
 * "code" integer and maps the "data" array to banners with Gson, and the getters return both. JSON
 * errors are only logged, so a missing or bad key leaves the list null or the code 0.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.TopBanner;
import us.dalsano.chat.util.LogUtils;

public class TopBannerListResponse extends Response {

    private static final String TAG = "ListBannerResponse";
    
    private ArrayList<TopBanner> topBannerArrayList;
    private int code;
    
    public TopBannerListResponse(ResponseData response) {
        super(response);
    }

    @Override
    protected void parseData(ResponseData response) {
        try {
            JSONObject jsonObject = response.getJSONObject();
            if (jsonObject != null) {
                if(jsonObject.has("code")) {
                    code = jsonObject.getInt("code");
                }
                if (jsonObject.has("data")) {
                    // The array is turned back into text so Gson can map it with a TypeToken,
                    // which keeps the TopBanner element type that erasure would otherwise drop.
                    JSONArray array = jsonObject.getJSONArray("data");
                    //Parsing data...
                    Gson gson = new Gson();
                    //Define array return gson type
                    java.lang.reflect.Type type = new TypeToken<List<TopBanner>>() {
                    }.getType();
                    //gson parsing jsonarray
                    topBannerArrayList = gson.fromJson(array.toString(), type);
                }
            }
        } catch (JSONException e) {
            // Fields set before the error keep their values, so a valid code with a non-array
            // "data" leaves code set and the list null.
            LogUtils.d(TAG, e.toString());
        }
    }

    public ArrayList<TopBanner> getTopBannerArrayList() {
        return topBannerArrayList;
    }

    @Override
    public int getCode() {
        return code;
    }
    
}
