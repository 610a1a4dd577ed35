package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The server's answer to a new email and password: its code alone. */
public class ChangePasswordResponse extends Response {

    public ChangePasswordResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Only the code matters here; a missing code reads as 0.
        setCode(data.getJSONObject().optInt("code"));
    }
}
