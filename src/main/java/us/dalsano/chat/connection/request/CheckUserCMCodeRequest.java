package us.dalsano.chat.connection.request;

import us.dalsano.chat.util.preferece.UserPreferences;

/** Asks whether the signed-in user came through a campaign (CM) code. */
public class CheckUserCMCodeRequest extends RequestParams {
    public CheckUserCMCodeRequest() {
        this.api = "check_user_cm_code";
        // The token is read from preferences when built, so build this after sign-in.
        this.token = UserPreferences.getInstance().getToken();
    }
}
