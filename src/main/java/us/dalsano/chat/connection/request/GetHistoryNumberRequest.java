package us.dalsano.chat.connection.request;

/** Asks for the counts shown on the footprint and favourite tabs. */
public class GetHistoryNumberRequest extends RequestParams {

    /**
     * Counts are for the token's owner; no user id is sent.
     */
    public GetHistoryNumberRequest(String token) {
        this.api = "get_history_number";
        this.token = token;
    }
}
