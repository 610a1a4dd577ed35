/*
 * Reads the setting from the reply's "data" object and puts an empty object in its place when it
 * is missing, so every field then takes its default. sortType and distance fall back to 0,
 * isNewLogin to false, and region to an empty array.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONArray;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/**
 * The user's meet people setting: which people the lists show and in what order. A reply without
 * a field keeps its default (all ages, any distance, every region, both genders).
 */
public class MeetPeopleSettingResponse extends Response {
    private int sortType;
    private int filter;
    private boolean isNewLogin;
    private int lowerAge;
    private int upperAge;
    private int distance;
    private int[] region;
    private int gender;

    public MeetPeopleSettingResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body == null) {
            body = new JSONObject();
        }
        sortType = body.optInt("sort_type");
        // filter falls back to 8 and gender to 2 when absent. setFilter lets a caller change
        // filter after parsing.
        filter = body.optInt("filter", 8);
        isNewLogin = body.optBoolean("is_new_login");
        // Without the keys, the age range is 18 through 120.
        lowerAge = body.optInt("lower_age", 18);
        upperAge = body.optInt("upper_age", 120);
        distance = body.optInt("distance");
        JSONArray regions = body.optJSONArray("region");
        // The array is sized from the JSON array, or 0 when "region" is missing, so the loop body
        // never runs with regions null. For [3, 7] the result is {3, 7}, and a non-number entry
        // becomes 0.
        region = new int[regions == null ? 0 : regions.length()];
        for (int i = 0; i < region.length; i++) {
            region[i] = regions.optInt(i);
        }
        gender = body.optInt("gender", 2);
    }

    public int getSortType() {
        return sortType;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public boolean isNewLogin() {
        return isNewLogin;
    }

    public int getLowerAge() {
        return lowerAge;
    }

    public int getUpperAge() {
        return upperAge;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Returns the array itself, so a change the caller makes to it shows in this object.
     */
    public int[] getRegion() {
        return region;
    }

    public int getGender() {
        return gender;
    }
}
