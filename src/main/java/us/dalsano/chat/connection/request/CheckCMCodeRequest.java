package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.Utility;

/** Asks whether an advertising campaign (CM) code is known for this device. */
public class CheckCMCodeRequest extends RequestParams {
    @SerializedName("device_id")
    private String deviceId;

    /**
     * Sets no token: the check goes by device id alone, read when the request is built.
     */
    public CheckCMCodeRequest() {
        this.api = "check_cm_code";
        this.deviceId = Utility.getDeviceId();
    }
}
