package us.dalsano.chat.connection.request;

/** The check of CheckCallRequest whose answer also names the transport of the call. */
public class CheckCallV2Request extends CheckCallRequest {

    public CheckCallV2Request(String token, String partnerId, int callType, String userId) {
        super(token, partnerId, callType, userId);
        // Must follow super(), which sets api to check_call; this assignment replaces it.
        this.api = "check_call_version_2";
    }
}
