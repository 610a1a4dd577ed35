package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** A user's profile: the signed-in user's own, or the one of req_user_id. */
public class UserInfoRequest extends RequestParams {
    @SerializedName("req_user_id")
    private String reqUserId;

    public UserInfoRequest(String token) {
        this.api = "get_user_info";
        this.token = token;
    }

    /**
     * With reqUserId the profile is that user's; the one-argument form leaves it null, giving the
     * user's own.
     */
    public UserInfoRequest(String token, String reqUserId) {
        this(token);
        this.reqUserId = reqUserId;
    }
}
