package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The reply to an install count: only its code matters. */
public class InstallCountResponse extends Response {

    public InstallCountResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Only the code is read; a missing "code" gives 0.
        setCode(data.getJSONObject().optInt("code"));
    }
}
