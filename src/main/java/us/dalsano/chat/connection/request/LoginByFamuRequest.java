package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.Utility;

/** Signs in with the id of the user's Famu account. */
public class LoginByFamuRequest extends RequestParams {
    @SerializedName("famu_id")
    private String famuId;
    @SerializedName("device_id")
    private String deviceId;

    /**
     * No token is set; the Famu id comes from the caller, the device id from Utility.
     */
    public LoginByFamuRequest(String famuId) {
        this.api = "login_by_famu";
        this.famuId = famuId;
        this.deviceId = Utility.getDeviceId();
    }
}
