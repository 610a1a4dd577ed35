package us.dalsano.chat.connection.request;

/** Lists the user's calls for the call log, newest first. */
public class CallLogRequest extends RequestParams {

    /**
     * Only the api name and the token are set; no paging fields are sent.
     */
    public CallLogRequest(String token) {
        this.api = "list_call_log";
        this.token = token;
    }
}
