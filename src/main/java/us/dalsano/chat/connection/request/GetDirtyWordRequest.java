package us.dalsano.chat.connection.request;

/** The words users may not write, per place (profile, timeline, chat); needs no token. */
public class GetDirtyWordRequest extends RequestParams {

    /**
     * No token or other field is set; only the api name goes out.
     */
    public GetDirtyWordRequest() {
        this.api = "get_dirty_word";
    }
}
