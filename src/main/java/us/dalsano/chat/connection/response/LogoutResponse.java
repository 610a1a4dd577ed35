package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The server's answer to a logout: its code alone. */
public class LogoutResponse extends Response {

    public LogoutResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        setCode(data.getJSONObject().optInt("code"));
    }
}
