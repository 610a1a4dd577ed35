package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The reply to a user status check: only its code is read. */
public class GetUserStatusResponse extends Response {

    public GetUserStatusResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // The code is the whole answer; a missing "code" reads as 0.
        setCode(data.getJSONObject().optInt("code"));
    }
}
