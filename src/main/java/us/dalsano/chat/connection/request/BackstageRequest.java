package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for the pictures of a user's backstage. */
public class BackstageRequest extends RequestParams {
    @SerializedName("req_user_id")
    private String userId;

    /**
     * userId is whose backstage to list, which may differ from the token's user.
     */
    public BackstageRequest(String token, String userId) {
        this.api = "list_backstage";
        this.token = token;
        this.userId = userId;
    }
}
