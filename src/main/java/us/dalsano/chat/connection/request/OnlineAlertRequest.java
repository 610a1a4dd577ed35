package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks whether the user is alerted when people they follow come online; with a value, saves it. */
public class OnlineAlertRequest extends RequestParams {
    /**
     * Boolean, not boolean, so the get form can leave it unset instead of sending false.
     */
    @SerializedName("online_alert")
    private Boolean onlineAlert;

    public OnlineAlertRequest(String token) {
        this.api = "get_online_alert";
        this.token = token;
    }

    public OnlineAlertRequest(String token, boolean onlineAlert) {
        this.api = "set_online_alert";
        this.token = token;
        this.onlineAlert = onlineAlert;
    }
}
