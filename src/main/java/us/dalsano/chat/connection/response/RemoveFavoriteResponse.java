package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The answer to removing a favourite: its code alone. */
public class RemoveFavoriteResponse extends Response {
    public RemoveFavoriteResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // optInt yields 0 when the reply has no numeric code.
        setCode(data.getJSONObject().optInt("code"));
    }
}
