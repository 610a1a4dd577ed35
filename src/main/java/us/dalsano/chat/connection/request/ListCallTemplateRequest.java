package us.dalsano.chat.connection.request;

/** Lists the user's ready-made messages (templates). */
public class ListCallTemplateRequest extends RequestParams {

    /**
     * Only api and token are sent; there is no paging or filter.
     */
    public ListCallTemplateRequest(String token) {
        this.api = "list_template";
        this.token = token;
    }
}
