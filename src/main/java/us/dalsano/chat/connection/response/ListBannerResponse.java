/*
 * Maps the reply's "data" array onto an ArrayList of Banner objects with Gson.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.Banner;

/** The banners shown among the people of a list; null when the reply holds none. */
public class ListBannerResponse extends Response {
    private ArrayList<Banner> banners;

    public ListBannerResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray list = json.optJSONArray("data");
        if (list != null) {
            // The TypeToken names ArrayList<Banner>, so Gson builds that exact list type with
            // Banner items rather than maps. An empty array gives an empty list, unlike the null
            // left when "data" is missing.
            banners = new Gson().fromJson(list.toString(), new TypeToken<ArrayList<Banner>>() {
            }.getType());
        }
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }
}
