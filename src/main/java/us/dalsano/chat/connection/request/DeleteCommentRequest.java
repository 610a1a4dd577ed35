/*
 * Deletes one comment of a buzz and is sent as del_cmt. The request names both the buzz id and the
 * comment id.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class DeleteCommentRequest extends RequestParams {
    @SerializedName("buzz_id")
    private String buzzId;
    @SerializedName("cmt_id")
    private String commentId;

    public DeleteCommentRequest(String token, String buzzId, String commentId) {
        this.api = "del_cmt";
        this.token = token;
        this.buzzId = buzzId;
        this.commentId = commentId;
    }
}
