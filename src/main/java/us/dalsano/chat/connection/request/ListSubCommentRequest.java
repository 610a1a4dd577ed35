/*
 * Sent as list_sub_cmt. The buzz id and the parent comment id select the replies, which skip and
 * take then page.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class ListSubCommentRequest extends RequestParams {
    @SerializedName("buzz_id")
    private String buzzId;
    @SerializedName("cmt_id")
    private String commentId;
    /**
     * skip 0 with take 10 asks for the first ten replies; the next page uses skip 10.
     */
    @SerializedName("skip")
    private int skip;
    @SerializedName("take")
    private int take;

    /** A page of the replies to a comment, oldest first. */
    public ListSubCommentRequest(String token, String buzzId, String commentId, int skip, int take) {
        this.api = "list_sub_cmt";
        this.token = token;
        this.buzzId = buzzId;
        this.commentId = commentId;
        this.skip = skip;
        this.take = take;
    }
}
