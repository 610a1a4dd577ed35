/*
 * Holds one page request of the list_buzz call; the kind constants go as buzz_kind, and paging is
 * by skip and take.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class BuzzListRequest extends RequestParams {
    public static final int KIND_ALL = 0;
    public static final int KIND_NEW = 1;
    public static final int KIND_FOLLOWING = 2;
    public static final int KIND_MINE = 3;

    @SerializedName("buzz_kind")
    private int buzzKind;
    /**
     * skip counts the buzzes already loaded: with take 20, the third page is skip 40, take 20.
     */
    @SerializedName("skip")
    private int skip;
    @SerializedName("take")
    private int take;

    /** A page of the timeline of one kind (KIND_...), newest first. */
    public BuzzListRequest(String token, int buzzKind, int skip, int take) {
        this.api = "list_buzz";
        this.token = token;
        this.buzzKind = buzzKind;
        this.skip = skip;
        this.take = take;
    }
}
