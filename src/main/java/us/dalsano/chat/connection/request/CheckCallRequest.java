package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/**
 * Asks whether the user may call the partner now (call type 1 video, 2 voice): the server answers
 * with the caller's points per minute and balance, or 70 when the caller cannot pay a minute.
 */
public class CheckCallRequest extends RequestParams {
    @SerializedName("frd_id")
    private String partnerId;
    /**
     * Sent unchecked, so callers must keep to the two call types named above.
     */
    @SerializedName("call_type")
    private int callType;
    /**
     * Passed by the caller and sent as user_id beside the token; it is not read from preferences
     * here.
     */
    @SerializedName("user_id")
    private String userId;

    public CheckCallRequest(String token, String partnerId, int callType, String userId) {
        this.api = "check_call";
        this.token = token;
        this.partnerId = partnerId;
        this.callType = callType;
        this.userId = userId;
    }
}
