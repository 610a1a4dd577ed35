/*
 * Carries a reply to one comment of a buzz to the add_sub_cmt call; both the buzz id and the
 * comment id go with it, as buzz_id and cmt_id.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class AddSubCommentRequest extends RequestParams {
    @SerializedName("buzz_id")
    private String buzzId;
    @SerializedName("cmt_id")
    private String commentId;
    @SerializedName("cmt_val")
    private String value;

    /** A reply to the comment. */
    public AddSubCommentRequest(String token, String buzzId, String commentId, String value) {
        this.api = "add_sub_cmt";
        this.token = token;
        this.buzzId = buzzId;
        this.commentId = commentId;
        this.value = value;
    }
}
