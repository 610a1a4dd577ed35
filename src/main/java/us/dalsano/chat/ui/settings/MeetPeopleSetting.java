/*
 * Keeps the meet people setting as one Gson JSON string, and the last home tab as an int, in a
 * private SharedPreferences file. getInstance makes a new object on each call, but every instance
 * reads and writes the same file through the application context. saveFilter reads the whole
 * setting, changes its filter and writes it all back.
 */
package us.dalsano.chat.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONObject;

import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.response.MeetPeopleSettingResponse;

/** The stored meet people setting and the home tab last shown. */
public class MeetPeopleSetting {
    private static final String PREFS_NAME = "meet_people_setting";
    private static final String KEY_SETTING = "setting";
    private static final String KEY_CURRENT_PAGE = "current_page";

    private final SharedPreferences mPreferences;

    private MeetPeopleSetting(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static MeetPeopleSetting getInstance(Context context) {
        return new MeetPeopleSetting(context);
    }

    /** The stored setting, or the defaults when none was stored. */
    public MeetPeopleSettingResponse getResponse() {
        String json = mPreferences.getString(KEY_SETTING, null);
        if (json == null) {
            // Nothing is written here, so later calls build the defaults again until saveFilter
            // stores a setting.
            return new MeetPeopleSettingResponse(new ResponseData(new JSONObject()));
        }
        return new Gson().fromJson(json, MeetPeopleSettingResponse.class);
    }

    public void saveFilter(int filter) {
        MeetPeopleSettingResponse response = getResponse();
        response.setFilter(filter);
        // apply writes to disk in the background, but a getResponse right after it already sees
        // the new value in memory.
        mPreferences.edit().putString(KEY_SETTING, new Gson().toJson(response)).apply();
    }

    public int getCurrentPage() {
        // Returns 0 when no page has been saved.
        return mPreferences.getInt(KEY_CURRENT_PAGE, 0);
    }

    public void setCurrentPage(int page) {
        mPreferences.edit().putInt(KEY_CURRENT_PAGE, page).apply();
    }
}
