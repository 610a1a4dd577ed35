/*
 * Carries a new comment on a buzz to the server's add_cmt call. Gson sends the fields under their
 * SerializedName keys next to the base api and token.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class AddCommentRequest extends RequestParams {
    @SerializedName("buzz_id")
    private String buzzId;
    @SerializedName("cmt_val")
    private String commentValue;

    public AddCommentRequest(String token, String buzzId, String commentValue) {
        this.api = "add_cmt";
        this.token = token;
        this.buzzId = buzzId;
        this.commentValue = commentValue;
    }
}
