package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The answer to a push token registration: only its code. */
public class UpdateNotificationResponse extends Response {

    public UpdateNotificationResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Only the code is read; optInt gives 0 when it is missing or not numeric.
        setCode(data.getJSONObject().optInt("code"));
    }
}
