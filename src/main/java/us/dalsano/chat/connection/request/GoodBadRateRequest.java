/*
 * Sent as rate_call, carrying the id of the rated call and an int rating code.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Rates a finished call: type 1 good, 2 bad. */
public class GoodBadRateRequest extends RequestParams {
    @SerializedName("call_id")
    private String callId;
    @SerializedName("rate_type")
    private int rateType;

    /**
     * rateType is stored exactly as given; nothing in this class limits it to 1 or 2.
     */
    public GoodBadRateRequest(String token, String callId, int rateType) {
        this.api = "rate_call";
        this.token = token;
        this.callId = callId;
        this.rateType = rateType;
    }
}
