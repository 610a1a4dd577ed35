package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The answer to a test call request: its code only; the call itself comes in as a call. */
public class TestCallResponse extends Response {

    public TestCallResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // The call arrives separately, so only the code is read here; it is 0 if absent.
        setCode(data.getJSONObject().optInt("code"));
    }
}
