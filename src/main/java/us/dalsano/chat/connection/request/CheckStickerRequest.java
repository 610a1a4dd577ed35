package us.dalsano.chat.connection.request;

/** The sticker sets the user can send. */
public class CheckStickerRequest extends RequestParams {

    /**
     * Only api and token are sent; there is no filter or paging.
     */
    public CheckStickerRequest(String token) {
        this.api = "list_sticker";
        this.token = token;
    }
}
