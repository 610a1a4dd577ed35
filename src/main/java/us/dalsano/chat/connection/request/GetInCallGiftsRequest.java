package us.dalsano.chat.connection.request;

import us.dalsano.chat.util.preferece.UserPreferences;

/** Lists every gift the user can give. */
public class GetInCallGiftsRequest extends RequestParams {

    /**
     * The token is read from preferences at construction, not passed in by the caller.
     */
    public GetInCallGiftsRequest() {
        this.api = "get_all_gift";
        this.token = UserPreferences.getInstance().getToken();
    }
}
