/*
 * Builds the "search_by_name" call body from the token, the name text and the paging pair skip and
 * take.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for the people whose name contains the given text. */
public class SearchByNameRequest extends RequestParams {
    @SerializedName("user_name")
    private String userName;
    /**
     * Both skip and take go out exactly as the caller gives them, with no range check.
     */
    @SerializedName("skip")
    private int skip;
    @SerializedName("take")
    private int take;

    public SearchByNameRequest(String token, String userName, int skip, int take) {
        this.api = "search_by_name";
        this.token = token;
        this.userName = userName;
        this.skip = skip;
        this.take = take;
    }
}
