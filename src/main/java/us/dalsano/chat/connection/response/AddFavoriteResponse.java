package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The answer to adding a favourite: its code alone. */
public class AddFavoriteResponse extends Response {
    public AddFavoriteResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Only the code is read; any data in the reply is ignored.
        setCode(data.getJSONObject().optInt("code"));
    }
}
