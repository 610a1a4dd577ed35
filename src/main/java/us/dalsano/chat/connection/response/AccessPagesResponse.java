package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The server's answer to a page marked as seen: its code alone. */
public class AccessPagesResponse extends Response {

    public AccessPagesResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // A missing or non-numeric code reads as 0, as optInt falls back to 0.
        setCode(data.getJSONObject().optInt("code"));
    }
}
