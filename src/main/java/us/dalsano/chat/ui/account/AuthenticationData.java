/*
 * Reads the server's answer out of one JSON object, all at once in the constructor, into final
 * fields that the getters only hand back. AuthenticationUtil passes the whole object to the
 * preference stores.
 */
package us.dalsano.chat.ui.account;

import org.json.JSONObject;

/**
 * What the server answers to a sign-in or registration: the session token, the user and the
 * point and time settings of the server.
 */
public class AuthenticationData {
    private final String token;
    private final String userId;
    private final String userName;
    private final int userType;
    private final int gender;
    private final String avaId;
    private final int finishRegister;
    private final int verificationFlag;
    private final int point;
    private final int chatPoint;
    private final int saveImagePoint;
    private final int onlineAlertPoint;
    private final int timeLimitedOffer;

    public AuthenticationData(JSONObject data) {
        // optString with a null fallback leaves a missing text key as null rather than as an empty
        // string, so callers must allow for a null token, user id, name or avatar id.
        token = data.optString("token", null);
        userId = data.optString("user_id", null);
        userName = data.optString("user_name", null);
        // A missing user type falls back to 1, a viewer. Every other number below falls back to
        // optInt's default of 0 when its key is absent or not numeric.
        userType = data.optInt("user_type", 1);
        gender = data.optInt("gender");
        avaId = data.optString("ava_id", null);
        // An absent finish_register reads as 0, which by getFinishRegister's rule counts as an
        // unfinished registration.
        finishRegister = data.optInt("finish_register");
        verificationFlag = data.optInt("verification_flag");
        point = data.optInt("point");
        chatPoint = data.optInt("chat_point");
        saveImagePoint = data.optInt("save_image_point");
        onlineAlertPoint = data.optInt("online_alert_point");
        // The offer length is in seconds, so for example 3600 means one hour, and 0 when the
        // server sends none.
        timeLimitedOffer = data.optInt("time_limited_offer");
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** 0 performer, 1 viewer. */
    public int getUserType() {
        return userType;
    }

    public int getGender() {
        return gender;
    }

    public String getAvaId() {
        return avaId;
    }

    /** 1 once the profile registration is finished. */
    public int getFinishRegister() {
        return finishRegister;
    }

    /** 1 when the user's age is verified. */
    public int getVerificationFlag() {
        return verificationFlag;
    }

    public int getPoint() {
        return point;
    }

    public int getChatPoint() {
        return chatPoint;
    }

    public int getSaveImagePoint() {
        return saveImagePoint;
    }

    public int getOnlineAlertPoint() {
        return onlineAlertPoint;
    }

    /** Seconds the time-limited point offer runs. */
    public int getTimeLimitedOffer() {
        return timeLimitedOffer;
    }
}
