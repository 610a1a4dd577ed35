package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Registers the device's push token for the signed-in user; device_type 1 is Android. */
public class UpdateNotificationRequest extends RequestParams {
    @SerializedName("notify_token")
    private String notifyToken;
    @SerializedName("device_type")
    private int deviceType;

    public UpdateNotificationRequest(String token, String notifyToken) {
        this.api = "update_notification";
        this.token = token;
        this.notifyToken = notifyToken;
        // Always 1, Android; callers cannot choose another device type.
        this.deviceType = 1;
    }
}
