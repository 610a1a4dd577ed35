package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for a user's profile as others see it; the server counts the asker as a visitor. */
public class GetBasicInfoRequest extends RequestParams {
    /**
     * The field is userId but the key is req_user_id, as in CheckUnlockRequest.
     */
    @SerializedName("req_user_id")
    private String userId;

    public GetBasicInfoRequest(String token, String userId) {
        this.api = "get_basic_info";
        this.token = token;
        this.userId = userId;
    }
}
