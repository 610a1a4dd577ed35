/*
 * Sent as like_buzz. The like_type value decides whether the caller's like on this buzz is set or
 * cleared.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class LikeBuzzRequest extends RequestParams {
    @SerializedName("buzz_id")
    private String buzzId;
    /**
     * A plain int that passes through unchanged; the class does not check it against 0 or 1.
     */
    @SerializedName("like_type")
    private int likeType;

    /** likeType 1 likes the buzz, 0 takes the like back. */
    public LikeBuzzRequest(String token, String buzzId, int likeType) {
        this.api = "like_buzz";
        this.token = token;
        this.buzzId = buzzId;
        this.likeType = likeType;
    }
}
