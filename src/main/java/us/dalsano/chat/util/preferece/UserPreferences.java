/*
 * Persists what the app knows about the signed-in user in one private preferences file: session
 * and profile from sign-in, badge counters, settings, per-friend translation choices, tutorial and
 * dialog flags, and the state of a running call. Each getInstance call builds a new wrapper over
 * the same file, so the object holds no state of its own. Every write goes through apply, which
 * updates the in-memory values at once and saves to disk in the background. Counters changed by
 * increase or decrease go through addToCount and never fall below zero. clear() wipes the whole
 * file, per-friend and per-user keys included.
 */
package us.dalsano.chat.util.preferece;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.ui.account.AuthenticationData;

/**
 * What the app keeps about the signed-in user: session, profile, counters shown on badges,
 * settings and the state of a running call. clear() forgets all of it.
 */
public class UserPreferences {

    /** Corners of the screen the own video preview can sit in during a call. */
    public static final int TOP_LEFT = 0;
    /**
     * These four are the corner values, numbered clockwise from the top left. saveVideoLocation
     * stores whatever int it is given.
     */
    public static final int TOP_RIGHT = 1;
    public static final int BOTTOM_RIGHT = 2;
    public static final int BOTTOM_LEFT = 3;

    private static final String PREFS_NAME = "user_preferences";

    /**
     * These strings are the names on disk. Renaming one makes existing installs read the default
     * instead of their saved value.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_AVA_ID = "ava_id";
    private static final String KEY_PENDING_AVA = "pending_ava";
    private static final String KEY_REVIEW_AVATAR = "review_avatar";
    private static final String KEY_FACEBOOK_ID = "facebook_id";
    private static final String KEY_FACEBOOK_AVATAR = "facebook_avatar";
    private static final String KEY_FACEBOOK_BUSINESS_IDS = "facebook_business_ids";
    private static final String KEY_MOCOM_ID = "mocom_id";
    private static final String KEY_FAMU_ID = "famu_id";
    private static final String KEY_USER_CM_CODE = "user_cm_code";
    private static final String KEY_FINISH_REGISTER = "finish_register";
    private static final String KEY_AGE_VERIFICATION = "age_verification";
    private static final String KEY_REGION_GROUP_LIST = "region_group_list";
    private static final String KEY_AUTO_DETECT_REGION = "auto_detect_region";
    private static final String KEY_KEY_AWS_ACCESS = "key_aws_access";
    private static final String KEY_TIME_START_KEY_AWS = "time_start_key_aws";
    private static final String KEY_REVIEW_MODE = "review_mode";
    private static final String KEY_REVIEW_TOP_BANNER = "review_top_banner";

    private static final String KEY_NUMBER_POINT = "number_point";
    private static final String KEY_UNREAD_MESSAGE = "unread_message";
    private static final String KEY_NUMBER_NOTIFICATION = "number_notification";
    private static final String KEY_NUMBER_FAVORITED_ME = "number_favorited_me";
    private static final String KEY_NUMBER_FAVORITE = "number_favorite";
    private static final String KEY_VISITORS_NUM = "visitors_num";
    private static final String KEY_MY_FOOTPRINTS_NUM = "my_footprints_num";
    private static final String KEY_SECRET_NUM = "secret_num";

    private static final String KEY_SOUND_ON = "sound_on";
    private static final String KEY_VIBRATION = "vibration";
    private static final String KEY_CHAT_NOTIFICATION_TYPE = "chat_notification_type";
    private static final String KEY_ENABLE_VOICE_CALL = "enable_voice_call";
    private static final String KEY_ENABLE_VIDEO_CALL = "enable_video_call";
    private static final String KEY_ONLINE_HOURS_GMT = "online_hours_gmt";
    private static final String KEY_AUTO_TRANSLATE_CHAT_CALL = "auto_translate_chat_call";
    /**
     * These three are prefixes with an id appended, so each friend or user gets its own key, e.g.
     * friend 42 uses translation_source_42.
     */
    private static final String KEY_TRANSLATION_SOURCE = "translation_source_";
    private static final String KEY_TRANSLATION_DESTINATION = "translation_destination_";
    private static final String KEY_PURCHASED = "purchased_";
    private static final String KEY_VIDEO_LOCATION = "video_location";

    private static final String KEY_SHOW_TOOLTIPS_MEET_PEOPLE = "show_tooltips_meet_people";
    private static final String KEY_SHOW_TOOLTIPS_INCOMING_SETTING = "show_tooltips_incoming_setting";
    private static final String KEY_LOGIN_BONUS_IMAGE = "login_bonus_image";
    private static final String KEY_SHOW_LOGIN_BONUS = "show_login_bonus";
    private static final String KEY_SHOW_MISSION_DIALOG = "show_mission_dialog";
    private static final String KEY_SHOW_BASIC_MISSION_COMPLETED_DIALOG = "show_basic_mission_completed_dialog";
    private static final String KEY_SHOW_HOW_TO_USE_DIALOG = "show_how_to_use_dialog";
    private static final String KEY_FILL_PROFILE_DIALOG_SHOWABLE = "fill_profile_dialog_showable";
    private static final String KEY_NEWLY_ACCOUNT = "newly_account";
    private static final String KEY_SHOW_NEWS = "show_news";
    private static final String KEY_SHOW_NEWS_POPUP = "show_news_popup";
    private static final String KEY_DATE_SETTING_NEWS = "date_setting_news";
    private static final String KEY_SHOW_PROFILE_TUTORIAL_1 = "show_profile_tutorial_1";
    private static final String KEY_SHOW_PROFILE_TUTORIAL_2 = "show_profile_tutorial_2";
    private static final String KEY_SHOW_MATCHED_TUTORIAL = "show_matched_tutorial";
    private static final String KEY_SHOW_MOMENT_TUTORIAL = "show_moment_tutorial";
    private static final String KEY_SHOW_NEWS_TUTORIAL = "show_news_tutorial";
    private static final String KEY_HIDE_TIME_LIMITED_OFFER = "hide_time_limited_offer";

    /**
     * Call state is kept on disk, so it survives the process. clearNotiCallData removes only the
     * last two keys, while clear() removes all of them.
     */
    private static final String KEY_CALLING_USER_ID = "calling_user_id";
    private static final String KEY_IN_CALLING_PROCESS = "in_calling_process";
    private static final String KEY_IN_RECORDING_PROCESS = "in_recording_process";
    private static final String KEY_BACKGROUND_CALL_STATUS = "background_call_status";
    private static final String KEY_STARTED_CALL_MESSAGE_ID = "started_call_message_id";
    private static final String KEY_SHOW_CALL_NOTI = "show_call_noti";
    private static final String KEY_TIME_TO_SHOW_NOTI = "time_to_show_noti";

    /**
     * The framework returns the same SharedPreferences object for the same name within a process,
     * so separate wrappers see each other's writes at once.
     */
    private final SharedPreferences mPreferences;

    private UserPreferences() {
        mPreferences = BaseApp.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper on each call is cheap because it only looks up the cached preferences object.
     */
    public static UserPreferences getInstance() {
        return new UserPreferences();
    }

    /** Forgets everything of the user, as at logout. */
    public void clear() {
        // Removes every key, including translation, purchase, sound and tooltip keys. Afterwards
        // each getter returns its default: token null, sound and vibration on, tooltips shown
        // again.
        mPreferences.edit().clear().apply();
    }

    /**
     * Each helper opens its own editor. Two helper calls in a row are therefore two separate
     * applies; keys that must change together need one editor, as in saveSuccessLoginData.
     */
    private void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Adds the amount to the stored count (0 when missing) and clamps at zero. For example, 0
     * minus 1 stays 0, and 3 plus -5 gives 0. Integer.MAX_VALUE plus 1 wraps to a negative int and
     * is also stored as 0.
     */
    private void addToCount(String key, int amount) {
        putInt(key, Math.max(0, mPreferences.getInt(key, 0) + amount));
    }

    // Session and profile

    /** The session token of the server; null when nobody is signed in. */
    public String getToken() {
        return mPreferences.getString(KEY_TOKEN, null);
    }

    public void saveToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public String getUserId() {
        return mPreferences.getString(KEY_USER_ID, null);
    }

    public void saveUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public String getUserName() {
        return mPreferences.getString(KEY_USER_NAME, null);
    }

    public void saveUserName(String userName) {
        putString(KEY_USER_NAME, userName);
    }

    /** 0 performer, 1 viewer (the default role). */
    public int getUserType() {
        // A fresh or cleared store reads as a viewer, and getGender as 0, male.
        return mPreferences.getInt(KEY_USER_TYPE, 1);
    }

    /** 0 male, 1 female. */
    public int getGender() {
        return mPreferences.getInt(KEY_GENDER, 0);
    }

    public void saveEmail(String email) {
        putString(KEY_EMAIL, email);
    }

    public void savePassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    /** Birthday as yyyyMMdd. */
    public void saveBirthday(String birthday) {
        putString(KEY_BIRTHDAY, birthday);
    }

    public String getAvaId() {
        return mPreferences.getString(KEY_AVA_ID, null);
    }

    public void saveAvaId(String avaId) {
        putString(KEY_AVA_ID, avaId);
    }

    /** An uploaded avatar that waits for approval. */
    public void savePendingAva(String avaId) {
        putString(KEY_PENDING_AVA, avaId);
    }

    public void saveIsReviewAvatar(String avaId) {
        putString(KEY_REVIEW_AVATAR, avaId);
    }

    public void saveFacebookId(String facebookId) {
        putString(KEY_FACEBOOK_ID, facebookId);
    }

    public String getFacebookId() {
        return mPreferences.getString(KEY_FACEBOOK_ID, null);
    }

    public String getFacebookAvatar() {
        return mPreferences.getString(KEY_FACEBOOK_AVATAR, null);
    }

    public void saveFacebookAvatar(String url) {
        putString(KEY_FACEBOOK_AVATAR, url);
    }

    /**
     * Passing a null set removes the key, the same as remove.
     */
    public void saveFacebookBusinessIds(Set<String> ids) {
        mPreferences.edit().putStringSet(KEY_FACEBOOK_BUSINESS_IDS, ids).apply();
    }

    public void saveMocomId(String mocomId) {
        putString(KEY_MOCOM_ID, mocomId);
    }

    public void saveFamuId(String famuId) {
        putString(KEY_FAMU_ID, famuId);
    }

    public void saveUserCmCode(String cmCode) {
        putString(KEY_USER_CM_CODE, cmCode);
    }

    /**
     * Keeps the session and the user a sign-in or registration gave; with withRegisterState also
     * whether the profile registration is finished and the age verified.
     */
    public void saveSuccessLoginData(AuthenticationData data, boolean withRegisterState) {
        // All fields go in one editor, so token, user id and profile change together in memory. A
        // reader never sees a new token beside the old user id. The point balance is replaced by
        // the value the data carries.
        SharedPreferences.Editor editor = mPreferences.edit()
                .putString(KEY_TOKEN, data.getToken())
                .putString(KEY_USER_ID, data.getUserId())
                .putString(KEY_USER_NAME, data.getUserName())
                .putInt(KEY_USER_TYPE, data.getUserType())
                .putInt(KEY_GENDER, data.getGender())
                .putString(KEY_AVA_ID, data.getAvaId())
                .putInt(KEY_NUMBER_POINT, data.getPoint());
        // With false, the finish-register and age-verification values saved earlier are kept, not
        // overwritten.
        if (withRegisterState) {
            editor.putInt(KEY_FINISH_REGISTER, data.getFinishRegister())
                    .putInt(KEY_AGE_VERIFICATION, data.getVerificationFlag());
        }
        editor.apply();
    }

    /** 1 once the profile registration is finished, 0 before. */
    public int getFinishRegister() {
        return mPreferences.getInt(KEY_FINISH_REGISTER, 0);
    }

    public void saveFinishRegister(int finishRegister) {
        putInt(KEY_FINISH_REGISTER, finishRegister);
    }

    /** 1 when the age is verified. */
    public int getAgeVerification() {
        return mPreferences.getInt(KEY_AGE_VERIFICATION, 0);
    }

    public void saveAgeVerification(int verification) {
        putInt(KEY_AGE_VERIFICATION, verification);
    }

    public boolean isVerifiedAge() {
        // Only exactly 1 counts as verified; 0, the default, and any other code do not.
        return getAgeVerification() == 1;
    }

    /** The region groups as JSON. */
    public String getRegionGroupList() {
        // Returned as saved; null when never set or after clear().
        return mPreferences.getString(KEY_REGION_GROUP_LIST, null);
    }

    public void setRegionGroupList(String json) {
        putString(KEY_REGION_GROUP_LIST, json);
    }

    public boolean isAutoDetectRegion() {
        return mPreferences.getBoolean(KEY_AUTO_DETECT_REGION, false);
    }

    /** The access key appended to image URLs of the image store. */
    public String getKeyAwsAccess() {
        return mPreferences.getString(KEY_KEY_AWS_ACCESS, null);
    }

    public void setKeyAwsAccess(String key) {
        putString(KEY_KEY_AWS_ACCESS, key);
    }

    public long getTimeStartKeyAws() {
        // 0 when setTimeStartKeyAws was never called or after clear().
        return mPreferences.getLong(KEY_TIME_START_KEY_AWS, 0);
    }

    public void setTimeStartKeyAws(long time) {
        mPreferences.edit().putLong(KEY_TIME_START_KEY_AWS, time).apply();
    }

    /** True while the app store reviews the app: purchases and staff picks are hidden. */
    public boolean isReviewMode() {
        return mPreferences.getBoolean(KEY_REVIEW_MODE, false);
    }

    public boolean getReviewTopBanner() {
        return mPreferences.getBoolean(KEY_REVIEW_TOP_BANNER, false);
    }

    // Counters

    public int getNumberPoint() {
        return mPreferences.getInt(KEY_NUMBER_POINT, 0);
    }

    /** Stored as given; a balance below zero stays below zero. */
    public void saveNumberPoint(int point) {
        putInt(KEY_NUMBER_POINT, point);
    }

    public void increaseUnreadMessage(int number) {
        // Goes through addToCount, so a negative number lowers the count but never below zero.
        addToCount(KEY_UNREAD_MESSAGE, number);
    }

    public void saveNumberNotification(int number) {
        putInt(KEY_NUMBER_NOTIFICATION, number);
    }

    public int getNumberNotification() {
        return mPreferences.getInt(KEY_NUMBER_NOTIFICATION, 0);
    }

    public void increaseNotification() {
        addToCount(KEY_NUMBER_NOTIFICATION, 1);
    }

    public void decreaseNumberNotification() {
        // Clamped, so with 0 notifications the count stays 0 instead of becoming -1.
        addToCount(KEY_NUMBER_NOTIFICATION, -1);
    }

    /** How many users follow this user. */
    public void saveNumberFavoritedMe(int number) {
        putInt(KEY_NUMBER_FAVORITED_ME, number);
    }

    public void increaseFavoritedMe() {
        addToCount(KEY_NUMBER_FAVORITED_ME, 1);
    }

    /** How many users this user follows. */
    public int getNumberFavorite() {
        return mPreferences.getInt(KEY_NUMBER_FAVORITE, 0);
    }

    public void saveNumberFavorite(int number) {
        // Direct saves such as this one and saveNumberNotification bypass addToCount. A negative
        // number passed here is stored as it is, and later increases start from it.
        putInt(KEY_NUMBER_FAVORITE, number);
    }

    public void increaseFavorite() {
        addToCount(KEY_NUMBER_FAVORITE, 1);
    }

    public void decreaseFavorite() {
        addToCount(KEY_NUMBER_FAVORITE, -1);
    }

    public int getVisitorsNum() {
        return mPreferences.getInt(KEY_VISITORS_NUM, 0);
    }

    public void saveVisitorsNum(int number) {
        putInt(KEY_VISITORS_NUM, number);
    }

    public int getMyFootPrintsNumb() {
        return mPreferences.getInt(KEY_MY_FOOTPRINTS_NUM, 0);
    }

    public void saveMyFootPrintsNumb(int number) {
        putInt(KEY_MY_FOOTPRINTS_NUM, number);
    }

    public int getSecretNum() {
        return mPreferences.getInt(KEY_SECRET_NUM, 0);
    }

    public void saveSecretNumb(int number) {
        putInt(KEY_SECRET_NUM, number);
    }

    // Settings

    public boolean isSoundOn() {
        // Sound and vibration default to on for a user who never changed them.
        return mPreferences.getBoolean(KEY_SOUND_ON, true);
    }

    public void saveSoundOn(boolean on) {
        putBoolean(KEY_SOUND_ON, on);
    }

    public boolean isVibration() {
        return mPreferences.getBoolean(KEY_VIBRATION, true);
    }

    public void saveVibration(boolean on) {
        putBoolean(KEY_VIBRATION, on);
    }

    /** One of the NotificationSetting.NOTIFY_CHAT_ values; 0 notifies every chat. */
    public int getChatNotificationType() {
        return mPreferences.getInt(KEY_CHAT_NOTIFICATION_TYPE, 0);
    }

    public void saveChatNotificationType(int type) {
        putInt(KEY_CHAT_NOTIFICATION_TYPE, type);
    }

    public void saveEnableVoiceCall(boolean enable) {
        putBoolean(KEY_ENABLE_VOICE_CALL, enable);
    }

    public void saveEnableVideoCall(boolean enable) {
        putBoolean(KEY_ENABLE_VIDEO_CALL, enable);
    }

    /** The hours of the day (GMT) the user waits for calls. */
    public void saveOnlineHoursGMT(Set<Integer> hours) {
        // Converted to strings because preferences only keep string sets, so readers must parse
        // each value back to an Integer. The new set is what gets written, so later changes to the
        // caller's set do not reach storage. A null set throws in the loop.
        Set<String> values = new HashSet<>();
        for (Integer hour : hours) {
            // A null element becomes the text "null", because String.valueOf takes it as an
            // Object.
            values.add(String.valueOf(hour));
        }
        mPreferences.edit().putStringSet(KEY_ONLINE_HOURS_GMT, values).apply();
    }

    public boolean isAutoTranslateChatCall() {
        return mPreferences.getBoolean(KEY_AUTO_TRANSLATE_CHAT_CALL, false);
    }

    /** The source and destination language chosen for chatting with a friend; null when none. */
    public Pair<String, String> getTranslationLanguage(String friendId) {
        // For friend 42 these read translation_source_42 and translation_destination_42.
        String source = mPreferences.getString(KEY_TRANSLATION_SOURCE + friendId, null);
        String destination = mPreferences.getString(KEY_TRANSLATION_DESTINATION + friendId, null);
        // Null comes back only when both sides are missing. If one was saved, the pair holds it
        // and null for the other, so callers check each side.
        if (source == null && destination == null) {
            return null;
        }
        return new Pair<>(source, destination);
    }

    public void setTranslationLanguage(String friendId, String source, String destination) {
        // Both keys are in one editor, so the pair changes together. A null language removes its
        // key, the same as remove.
        mPreferences.edit()
                .putString(KEY_TRANSLATION_SOURCE + friendId, source)
                .putString(KEY_TRANSLATION_DESTINATION + friendId, destination)
                .apply();
    }

    public void clearTranslationLanguage(String friendId) {
        // Removes both keys, so getTranslationLanguage returns null again for this friend.
        mPreferences.edit()
                .remove(KEY_TRANSLATION_SOURCE + friendId)
                .remove(KEY_TRANSLATION_DESTINATION + friendId)
                .apply();
    }

    /** Whether the user has ever bought points. */
    public void savePurchased(String userId, boolean purchased) {
        // Keyed per user (purchased_ plus the id), so accounts that used this device keep separate
        // flags until clear().
        putBoolean(KEY_PURCHASED + userId, purchased);
    }

    public int getVideoLocation() {
        // Falls back to TOP_RIGHT when nothing was saved.
        return mPreferences.getInt(KEY_VIDEO_LOCATION, TOP_RIGHT);
    }

    public void saveVideoLocation(int location) {
        putInt(KEY_VIDEO_LOCATION, location);
    }

    // Tutorials, dialogs and popups: what has been shown and what should show

    public boolean isShouldShowTooltipsMeetPeople() {
        // The tooltip, login bonus, mission dialog, news and news popup flags default to true,
        // meaning shown until turned off. The basic-mission-completed, how-to-use, fill-profile
        // and newly-account flags default to false.
        return mPreferences.getBoolean(KEY_SHOW_TOOLTIPS_MEET_PEOPLE, true);
    }

    public void saveShowTooltipsMeetPeople(boolean show) {
        putBoolean(KEY_SHOW_TOOLTIPS_MEET_PEOPLE, show);
    }

    public boolean isShouldShowTooltipsIncomingSetting() {
        return mPreferences.getBoolean(KEY_SHOW_TOOLTIPS_INCOMING_SETTING, true);
    }

    public void saveShowTooltipsIncomingSetting(boolean show) {
        putBoolean(KEY_SHOW_TOOLTIPS_INCOMING_SETTING, show);
    }

    /** Image id of today's login bonus; empty when there is none. */
    public String getLoginBonusImage() {
        // Defaults to the empty string rather than null, so callers test isEmpty.
        return mPreferences.getString(KEY_LOGIN_BONUS_IMAGE, "");
    }

    public boolean isShouldShowLoginBonus() {
        return mPreferences.getBoolean(KEY_SHOW_LOGIN_BONUS, true);
    }

    public void saveShouldShowLoginBonus(boolean show) {
        putBoolean(KEY_SHOW_LOGIN_BONUS, show);
    }

    public boolean getIsShowMissionDialog() {
        return mPreferences.getBoolean(KEY_SHOW_MISSION_DIALOG, true);
    }

    public void setIsShowMissionDialog(boolean show) {
        putBoolean(KEY_SHOW_MISSION_DIALOG, show);
    }

    /** True once the dialog telling that the basic missions are done has been shown. */
    public boolean getIsShowBasicMissionCompletedDialog() {
        return mPreferences.getBoolean(KEY_SHOW_BASIC_MISSION_COMPLETED_DIALOG, false);
    }

    public void setIsShowBasicMissionCompletedDialog(boolean shown) {
        putBoolean(KEY_SHOW_BASIC_MISSION_COMPLETED_DIALOG, shown);
    }

    /** True once the how-to-use dialog has been answered. */
    public boolean getIsShowHowToUseDialog() {
        return mPreferences.getBoolean(KEY_SHOW_HOW_TO_USE_DIALOG, false);
    }

    public void setIsShowHowToUseDialog(boolean shown) {
        putBoolean(KEY_SHOW_HOW_TO_USE_DIALOG, shown);
    }

    public boolean getIsFillProfileDialogShowable() {
        return mPreferences.getBoolean(KEY_FILL_PROFILE_DIALOG_SHOWABLE, false);
    }

    public void saveIsFillProfileDialogShowable(boolean showable) {
        putBoolean(KEY_FILL_PROFILE_DIALOG_SHOWABLE, showable);
    }

    public boolean isNewlyAccount() {
        return mPreferences.getBoolean(KEY_NEWLY_ACCOUNT, false);
    }

    public void setIsNewlyAccount(boolean newly) {
        putBoolean(KEY_NEWLY_ACCOUNT, newly);
    }

    /** False after the user asked not to see the news again today. */
    public boolean isShowNews() {
        // isShowNews and the time from saveDateSettingNews are separate keys that callers write
        // separately. clear() resets news to shown and the time to 0.
        return mPreferences.getBoolean(KEY_SHOW_NEWS, true);
    }

    public void setIsShowNews(boolean show) {
        putBoolean(KEY_SHOW_NEWS, show);
    }

    public void saveDateSettingNews(long time) {
        mPreferences.edit().putLong(KEY_DATE_SETTING_NEWS, time).apply();
    }

    /** True when the news were turned off on an earlier day than today. */
    public boolean isOutOfDateSettingNews() {
        // 0 (never saved, or wiped by clear()) counts as not out of date.
        long time = mPreferences.getLong(KEY_DATE_SETTING_NEWS, 0);
        if (time == 0) {
            return false;
        }
        // Compares calendar days in the device's current zone, not 24-hour spans. For example,
        // turned off at 23:50 and checked at 00:10 the next day gives true.
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // The year is compared too, because day 40 of one year and day 40 of the next share the
        // same DAY_OF_YEAR.
        return saved.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || saved.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }

    public boolean getShowNewsPopup() {
        return mPreferences.getBoolean(KEY_SHOW_NEWS_POPUP, true);
    }

    public void setShowNewsPopup(boolean show) {
        putBoolean(KEY_SHOW_NEWS_POPUP, show);
    }

    public void setShowProfileTutorialPart1(boolean show) {
        putBoolean(KEY_SHOW_PROFILE_TUTORIAL_1, show);
    }

    public void setShowProfileTutorialPart2(boolean show) {
        putBoolean(KEY_SHOW_PROFILE_TUTORIAL_2, show);
    }

    public void setShowMatchedTutorial(boolean show) {
        putBoolean(KEY_SHOW_MATCHED_TUTORIAL, show);
    }

    public void setShowMomentTutorial(boolean show) {
        putBoolean(KEY_SHOW_MOMENT_TUTORIAL, show);
    }

    public void setShowNewsTutorial(boolean show) {
        putBoolean(KEY_SHOW_NEWS_TUTORIAL, show);
    }

    public void setIsHideTimeLimitedOffer(boolean hide) {
        putBoolean(KEY_HIDE_TIME_LIMITED_OFFER, hide);
    }

    // A running call

    public void setCallingUserId(String userId) {
        putString(KEY_CALLING_USER_ID, userId);
    }

    /**
     * False by default and after clear(), so a cleared store never reports a call in progress.
     */
    public boolean getInCallingProcess() {
        return mPreferences.getBoolean(KEY_IN_CALLING_PROCESS, false);
    }

    public void setInCallingProcess(boolean inCall) {
        putBoolean(KEY_IN_CALLING_PROCESS, inCall);
    }

    public boolean getInRecordingProcess() {
        return mPreferences.getBoolean(KEY_IN_RECORDING_PROCESS, false);
    }

    public void saveBackgroundCallStatus(boolean inBackground) {
        putBoolean(KEY_BACKGROUND_CALL_STATUS, inBackground);
    }

    public void setStartedCallMessageId(String messageId) {
        putString(KEY_STARTED_CALL_MESSAGE_ID, messageId);
    }

    /** Whether to offer points during a call, and after how many counted seconds. */
    public void updateCallNotiInfo(boolean show, int timeToShow) {
        // Flag and threshold go in one editor, so a reader never sees a new flag with the old
        // time.
        mPreferences.edit()
                .putBoolean(KEY_SHOW_CALL_NOTI, show)
                .putInt(KEY_TIME_TO_SHOW_NOTI, timeToShow)
                .apply();
    }

    public boolean needToShowCallNoti() {
        // Both read false and 0 when missing, which is also the state after clearNotiCallData.
        return mPreferences.getBoolean(KEY_SHOW_CALL_NOTI, false);
    }

    public int getTimeToShowNoti() {
        return mPreferences.getInt(KEY_TIME_TO_SHOW_NOTI, 0);
    }

    public void clearNotiCallData() {
        // Removes only the two call-offer keys, leaving the rest of the user's data in place.
        mPreferences.edit().remove(KEY_SHOW_CALL_NOTI).remove(KEY_TIME_TO_SHOW_NOTI).apply();
    }
}
