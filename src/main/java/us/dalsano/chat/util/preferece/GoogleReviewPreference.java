package us.dalsano.chat.util.preferece;

import android.content.Context;
import android.content.SharedPreferences;

import us.dalsano.chat.BaseApp;

/**
 * Switches the server sends at login for the app store review: the app version from which the
 * in-app browser is turned off, free points and the user info pages.
 */
public class GoogleReviewPreference {

    private static final String PREFS_NAME = "google_review_preferences";
    private static final String KEY_TURN_OFF_VERSION = "turn_off_version";
    private static final String KEY_ENABLE_GET_FREE_POINT = "enable_get_free_point";
    private static final String KEY_TURN_OFF_USER_INFO = "turn_off_user_info";

    private final SharedPreferences mPreferences;

    /**
     * Created with new, unlike the sibling classes, but every instance uses the same file.
     */
    public GoogleReviewPreference() {
        mPreferences = BaseApp.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveTurnOffVersion(String version) {
        // Kept as the server's text. Null removes it.
        mPreferences.edit().putString(KEY_TURN_OFF_VERSION, version).apply();
    }

    public void saveEnableGetFreePoint(boolean enable) {
        mPreferences.edit().putBoolean(KEY_ENABLE_GET_FREE_POINT, enable).apply();
    }

    public void saveIsTurnOffUserInfo(boolean turnOff) {
        mPreferences.edit().putBoolean(KEY_TURN_OFF_USER_INFO, turnOff).apply();
    }
}
