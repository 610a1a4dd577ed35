package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks whether the signed-in user has unlocked a user's picture of a type, and its price. */
public class CheckUnlockRequest extends RequestParams {
    @SerializedName("req_user_id")
    private String reqUserId;
    @SerializedName("type")
    private int type;
    @SerializedName("img_id")
    private String imgId;

    /**
     * reqUserId and imgId are Strings on either side of type, so swapped ids still compile; the
     * type is not checked.
     */
    public CheckUnlockRequest(String token, String reqUserId, int type, String imgId) {
        this.api = "check_unlock";
        this.token = token;
        this.reqUserId = reqUserId;
        this.type = type;
        this.imgId = imgId;
    }
}
