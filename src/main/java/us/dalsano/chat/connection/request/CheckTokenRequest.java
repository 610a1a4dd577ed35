package us.dalsano.chat.connection.request;

/** Asks the server whether the session token is still valid; it answers the token to use. */
public class CheckTokenRequest extends RequestParams {

    /**
     * The same token is both the credential and the value being checked.
     */
    public CheckTokenRequest(String token) {
        this.api = "check_token";
        this.token = token;
    }
}
