package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Counts an install of the app, once per device (its ANDROID_ID). */
public class InstallCountRequest extends RequestParams {
    @SerializedName("device_id")
    private String deviceId;

    /**
     * The device id is passed in, unlike the login requests, which read Utility.getDeviceId().
     */
    public InstallCountRequest(String deviceId) {
        this.api = "install_count";
        this.deviceId = deviceId;
    }
}
