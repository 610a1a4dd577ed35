package us.dalsano.chat.connection.request;

/** Lists the vibrations (nudges) that can be sent to the other user during a call. */
public class ListVibrateRequest extends RequestParams {

    /**
     * The api name is list_nudges; only it and the token go out.
     */
    public ListVibrateRequest(String token) {
        this.api = "list_nudges";
        this.token = token;
    }
}
