/*
 * Sent as list_cmt to fetch one page of a buzz's comments, paged by skip and take.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class ListCommentRequest extends RequestParams {
    @SerializedName("buzz_id")
    private String buzzId;
    /**
     * For example, skip 20 with take 10 asks for the 21st to the 30th comment.
     */
    @SerializedName("skip")
    private int skip;
    @SerializedName("take")
    private int take;

    public ListCommentRequest(String token, String buzzId, int skip, int take) {
        this.api = "list_cmt";
        this.token = token;
        this.buzzId = buzzId;
        this.skip = skip;
        this.take = take;
    }
}
