/*
 * Reads the reply's code and the integer "point" from its "data" object.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The user's points as the server counts them. */
public class GetPointResponse extends Response {
    private int point;

    public GetPointResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // Left at 0 when "data" or "point" is missing, so a value of 0 cannot tell an empty
            // reply from a zero balance.
            point = body.optInt("point");
        }
    }

    public int getPoint() {
        return point;
    }
}
