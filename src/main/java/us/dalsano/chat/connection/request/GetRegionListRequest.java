package us.dalsano.chat.connection.request;

/** The regions users can live in, grouped; needs no token, so it works before sign-up. */
public class GetRegionListRequest extends RequestParams {

    /**
     * Sends the api name alone; there is nothing to page or filter.
     */
    public GetRegionListRequest() {
        this.api = "list_region";
    }
}
