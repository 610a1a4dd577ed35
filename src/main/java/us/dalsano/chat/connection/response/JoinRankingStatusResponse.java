/*
 * Reads the reply's code and turns the integer flag "is_agree_ranking" into a boolean.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** Whether the user takes part in the ranking. */
public class JoinRankingStatusResponse extends Response {
    private boolean isAgreeRanking;

    public JoinRankingStatusResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // Only the value 1 counts as taking part. A value of 0, any other number or a missing
            // key gives false, and so does a reply without "data".
            isAgreeRanking = body.optInt("is_agree_ranking") == 1;
        }
    }

    public boolean isAgreeRanking() {
        return isAgreeRanking;
    }
}
