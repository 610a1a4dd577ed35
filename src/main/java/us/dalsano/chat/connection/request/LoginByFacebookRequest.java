package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Signs in with the Facebook id saved from the user's Facebook profile. */
public class LoginByFacebookRequest extends RequestParams {
    @SerializedName("fb_id")
    private String facebookId;
    @SerializedName("device_id")
    private String deviceId;

    /**
     * Sets no token; both ids are read at construction, so the Facebook id must be saved in
     * preferences first.
     */
    public LoginByFacebookRequest() {
        this.api = "login_by_fb";
        this.facebookId = UserPreferences.getInstance().getFacebookId();
        this.deviceId = Utility.getDeviceId();
    }
}
