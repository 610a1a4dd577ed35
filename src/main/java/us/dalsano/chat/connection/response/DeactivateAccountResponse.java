package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The server's answer to a deactivation: its code alone. */
public class DeactivateAccountResponse extends Response {

    public DeactivateAccountResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Only the code is read; 0 when the reply has none.
        setCode(data.getJSONObject().optInt("code"));
    }
}
