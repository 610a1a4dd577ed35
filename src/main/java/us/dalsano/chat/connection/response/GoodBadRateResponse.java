package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The answer to a call's rating: its code only. */
public class GoodBadRateResponse extends Response {

    public GoodBadRateResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Only the code is read; a missing "code" gives 0.
        setCode(data.getJSONObject().optInt("code"));
    }
}
