package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Opens a purchase of a point package on the server, which answers with its transaction id. */
public class LogPurchaseRequest extends RequestParams {
    @SerializedName("pck_id")
    private String packageId;

    /**
     * Sends just the package id, as pck_id, beside the token; no price goes from the app.
     */
    public LogPurchaseRequest(String token, String packageId) {
        this.api = "log_purchase";
        this.token = token;
        this.packageId = packageId;
    }
}
