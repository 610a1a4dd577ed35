package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The server's answer to saved call settings: its code alone. */
public class SetCallSettingResponse extends Response {

    public SetCallSettingResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Any data in the reply is ignored; a missing code reads as 0.
        setCode(data.getJSONObject().optInt("code"));
    }
}
