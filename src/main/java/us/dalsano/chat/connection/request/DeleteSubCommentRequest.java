/*
 * Deletes one reply and is sent as del_sub_cmt. Three ids locate the reply: its buzz, its parent
 * comment and the reply itself.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class DeleteSubCommentRequest extends RequestParams {
    @SerializedName("buzz_id")
    private String buzzId;
    @SerializedName("cmt_id")
    private String commentId;
    @SerializedName("sub_cmt_id")
    private String subCommentId;

    /**
     * Argument order is buzz, comment, then reply id, and all four parameters are Strings, so a
     * swapped argument still compiles.
     */
    public DeleteSubCommentRequest(String token, String buzzId, String commentId, String subCommentId) {
        this.api = "del_sub_cmt";
        this.token = token;
        this.buzzId = buzzId;
        this.commentId = commentId;
        this.subCommentId = subCommentId;
    }
}
