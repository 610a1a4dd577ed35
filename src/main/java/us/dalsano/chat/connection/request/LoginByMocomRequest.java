package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.Utility;

/** Signs in with the id of the user's Mocom account. */
public class LoginByMocomRequest extends RequestParams {
    @SerializedName("mocom_id")
    private String mocomId;
    @SerializedName("device_id")
    private String deviceId;

    /**
     * Like the Famu login: the caller's account id plus the device id read here, with no token
     * set.
     */
    public LoginByMocomRequest(String mocomId) {
        this.api = "login_by_mocom";
        this.mocomId = mocomId;
        this.deviceId = Utility.getDeviceId();
    }
}
