package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for the HTML of a static page by WebViewFragment's page type (terms of service, privacy). */
public class GetStaticPageRequest extends RequestParams {
    /**
     * Sent as a plain int; a page type the server lacks is not caught here.
     */
    @SerializedName("page_type")
    private int pageType;

    public GetStaticPageRequest(int pageType) {
        this.api = "get_static_page";
        this.pageType = pageType;
    }
}
