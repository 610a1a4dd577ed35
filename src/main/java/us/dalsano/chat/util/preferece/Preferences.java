package us.dalsano.chat.util.preferece;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.ui.account.AuthenticationData;

/**
 * Settings of the app and the device that do not belong to one user: push token, install and
 * CM-code flags, point costs of the server and cached server texts.
 */
public class Preferences {

    private static final String PREFS_NAME = "app_preferences";

    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_GCM_APP_VERSION = "gcm_app_version";
    private static final String KEY_TIME_RELOGIN = "time_relogin";
    private static final String KEY_HOME_PAGE_URL = "home_page_url";
    private static final String KEY_USER_TYPE_RECOMMEND = "user_type_recommend";
    private static final String KEY_CHECK_CM_CODE = "check_cm_code";
    private static final String KEY_SHOW_DIALOG = "show_dialog";
    private static final String KEY_SHOW_POPUP_CREDIT_CARD = "show_popup_credit_card";
    private static final String KEY_TIME_LIMITED_OFFER = "time_limited_offer";
    private static final String KEY_MAINTAIN_CONTENT = "maintain_content";
    private static final String KEY_GPS_AD_ID = "gps_ad_id";
    private static final String KEY_BANNER_TOP = "banner_top";
    private static final String KEY_INSTALLED = "installed";
    private static final String KEY_POINT_IN_A_MINUTE = "point_in_a_minute";
    private static final String KEY_ENABLE_CAMERA_POINT = "enable_camera_point";
    private static final String KEY_CURRENT_POINT = "current_point";
    private static final String KEY_CHAT_POINT = "chat_point";
    private static final String KEY_SAVE_IMAGE_POINTS = "save_image_points";
    private static final String KEY_ONLINE_ALERT_POINTS = "online_alert_points";
    private static final String KEY_TEMP_AVATAR = "temp_avatar";
    private static final String KEY_MEET_PEOPLE_LIST_TYPE = "meet_people_list_type";
    private static final String KEY_UPGRADE_LINK = "upgrade_link";

    private final SharedPreferences mPreferences;

    private Preferences() {
        mPreferences = BaseApp.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Preferences getInstance() {
        // Returns a new object on each call; all share the one preferences file, so writes through
        // one are seen by the next.
        return new Preferences();
    }

    public void setFCMToken(String token) {
        mPreferences.edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    public String getFCMToken() {
        // Null until a token is saved.
        return mPreferences.getString(KEY_FCM_TOKEN, null);
    }

    /** The app version the push token was saved under. */
    public void saveGcmPerAppVersion(int appVersion) {
        mPreferences.edit().putInt(KEY_GCM_APP_VERSION, appVersion).apply();
    }

    public void saveTimeRelogin(long time) {
        mPreferences.edit().putLong(KEY_TIME_RELOGIN, time).apply();
    }

    public void saveHomePageUrl(String url) {
        mPreferences.edit().putString(KEY_HOME_PAGE_URL, url).apply();
    }

    public String getHomePageUrl() {
        return mPreferences.getString(KEY_HOME_PAGE_URL, null);
    }

    public void removeHomePageUrl() {
        mPreferences.edit().remove(KEY_HOME_PAGE_URL).apply();
    }

    /** The user type the install attribution suggests: 0 performer, 1 viewer. */
    public void setUserTypeRecommend(int userType) {
        mPreferences.edit().putInt(KEY_USER_TYPE_RECOMMEND, userType).apply();
    }

    public void saveCheckCMCode(boolean checked) {
        mPreferences.edit().putBoolean(KEY_CHECK_CM_CODE, checked).apply();
    }

    public void saveShowDialog(boolean show) {
        mPreferences.edit().putBoolean(KEY_SHOW_DIALOG, show).apply();
    }

    public void saveshowPopupCreditCard(boolean shown) {
        mPreferences.edit().putBoolean(KEY_SHOW_POPUP_CREDIT_CARD, shown).apply();
    }

    /** True once the credit card popup has been shown. */
    public boolean isShowPopupCreditCard() {
        // Defaults to false, so the popup shows until saveshowPopupCreditCard(true) is called.
        return mPreferences.getBoolean(KEY_SHOW_POPUP_CREDIT_CARD, false);
    }

    public void setTimeLimitedOffer(int time) {
        mPreferences.edit().putInt(KEY_TIME_LIMITED_OFFER, time).apply();
    }

    /** The time settings a sign-in brings: how long the time-limited offer runs. */
    public void saveTimeSetting(AuthenticationData data) {
        // Only the offer's duration is taken from the data.
        setTimeLimitedOffer(data.getTimeLimitedOffer());
    }

    /** The point costs a sign-in brings: a chat message, saving an image, an online alert. */
    public void savePointSetting(AuthenticationData data) {
        // One editor is used, so the three costs are committed together.
        mPreferences.edit()
                .putInt(KEY_CHAT_POINT, data.getChatPoint())
                .putInt(KEY_SAVE_IMAGE_POINTS, data.getSaveImagePoint())
                .putInt(KEY_ONLINE_ALERT_POINTS, data.getOnlineAlertPoint())
                .apply();
    }

    public String getKeyMaintainContent() {
        // Empty, never null, when nothing was saved.
        return mPreferences.getString(KEY_MAINTAIN_CONTENT, "");
    }

    public String getGpsAdId() {
        return mPreferences.getString(KEY_GPS_AD_ID, null);
    }

    public void saveGpsAdId(String adId) {
        mPreferences.edit().putString(KEY_GPS_AD_ID, adId).apply();
    }

    /** The top banners as the JSON array the server sent them in. */
    public String getBannerTop() {
        // Null when nothing was saved.
        return mPreferences.getString(KEY_BANNER_TOP, null);
    }

    public boolean isInstall() {
        // False on a fresh install. Only saveIsInstalled sets it, and nothing in this class sets
        // it back.
        return mPreferences.getBoolean(KEY_INSTALLED, false);
    }

    public void saveIsInstalled() {
        mPreferences.edit().putBoolean(KEY_INSTALLED, true).apply();
    }

    public void setPointInAMinute(int point) {
        mPreferences.edit().putInt(KEY_POINT_IN_A_MINUTE, point).apply();
    }

    /** Points a call costs per minute. */
    public int getPointInAMinute() {
        // 0 until the server's cost is saved.
        return mPreferences.getInt(KEY_POINT_IN_A_MINUTE, 0);
    }

    public void setEnableCameraPoint(int point) {
        mPreferences.edit().putInt(KEY_ENABLE_CAMERA_POINT, point).apply();
    }

    /** Points a video call costs per minute while the caller's camera is on. */
    public int getEnableCameraPoint() {
        return mPreferences.getInt(KEY_ENABLE_CAMERA_POINT, 0);
    }

    public void setCurrentPoint(int point) {
        mPreferences.edit().putInt(KEY_CURRENT_POINT, point).apply();
    }

    public int getCurrentPoint() {
        return mPreferences.getInt(KEY_CURRENT_POINT, 0);
    }

    /** Points one chat message costs. */
    public int getChatPoint() {
        return mPreferences.getInt(KEY_CHAT_POINT, 0);
    }

    public int getSaveImagePoints() {
        return mPreferences.getInt(KEY_SAVE_IMAGE_POINTS, 0);
    }

    public int getOnlineAlertPoints() {
        return mPreferences.getInt(KEY_ONLINE_ALERT_POINTS, 0);
    }

    /** The avatar kept as a Base64 PNG until its page shows it; null when there is none. */
    public Bitmap getTempAvatar() {
        String encoded = mPreferences.getString(KEY_TEMP_AVATAR, null);
        // With nothing saved this gives null rather than an empty bitmap.
        if (encoded == null) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException on bad text, and decodeByteArray gives
        // null when the bytes are not an image.
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public void removeTempAvatar() {
        mPreferences.edit().remove(KEY_TEMP_AVATAR).apply();
    }

    /** True shows the people as a list, false as a grid. */
    public boolean getMeetPeopleListType() {
        // Defaults to false, the grid.
        return mPreferences.getBoolean(KEY_MEET_PEOPLE_LIST_TYPE, false);
    }

    public String getUpgradeLink() {
        return mPreferences.getString(KEY_UPGRADE_LINK, null);
    }

    /** How many seconds the time-limited offer runs after sign-in. */
    public int getTimeLimitedOffer() {
        // 0 when no sign-in has saved it.
        return mPreferences.getInt(KEY_TIME_LIMITED_OFFER, 0);
    }
}
