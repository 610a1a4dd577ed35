package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Ends the session: the server forgets the token and the device's push token. */
public class LogoutRequest extends RequestParams {
    @SerializedName("notify_token")
    private String notifyToken;

    /**
     * notifyToken is the push token, separate from token, the session; both are Strings, so order
     * matters.
     */
    public LogoutRequest(String token, String notifyToken) {
        this.api = "logout";
        this.token = token;
        this.notifyToken = notifyToken;
    }
}
