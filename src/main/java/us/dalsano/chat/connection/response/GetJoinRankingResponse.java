package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The answer to joining or leaving the ranking: only its code. */
public class GetJoinRankingResponse extends Response {

    public GetJoinRankingResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Anything beyond "code" is ignored, and a missing code reads as 0.
        setCode(data.getJSONObject().optInt("code"));
    }
}
