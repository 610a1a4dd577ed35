package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Unlocks a user's picture of a type for the signed-in user, who pays its price in points. */
public class UnlockRequest extends RequestParams {
    /**
     * The picture type as the server numbers it.
     */
    @SerializedName("type")
    private int type;
    /**
     * The owner of the picture; the signed-in user is known by the token.
     */
    @SerializedName("req_user_id")
    private String reqUserId;
    @SerializedName("img_id")
    private String imgId;

    public UnlockRequest(String token, int type, String reqUserId, String imgId) {
        this.api = "unlock";
        this.token = token;
        this.type = type;
        this.reqUserId = reqUserId;
        this.imgId = imgId;
    }
}
