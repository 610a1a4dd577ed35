package us.dalsano.chat.connection.request;

/** Asks for the user's call settings: the call types and hours they wait for calls. */
public class GetCallSettingRequest extends RequestParams {

    /**
     * Carries no setting values, so it cannot change any.
     */
    public GetCallSettingRequest(String token) {
        this.api = "get_call_setting";
        this.token = token;
    }
}
