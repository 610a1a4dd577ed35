package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Tells the server the user has seen a page (its tutorial is done). */
public class AccessedPagesRequest extends RequestParams {
    @SerializedName("page")
    private int page;

    /**
     * page is the page's number as the server knows it.
     */
    public AccessedPagesRequest(String token, int page) {
        this.api = "accessed_pages";
        this.token = token;
        this.page = page;
    }
}
