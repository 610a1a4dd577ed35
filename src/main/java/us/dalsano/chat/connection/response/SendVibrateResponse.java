package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The result of sending a vibration: its code alone (70 not enough points, 406 not sent). */
public class SendVibrateResponse extends Response {

    public SendVibrateResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // A missing or non-numeric code reads as 0, which is neither 70 nor 406.
        setCode(data.getJSONObject().optInt("code"));
    }
}
