/*
 * Reads the reply to posting a buzz: the code and, when "data" is an object, its buzz_id.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

public class AddBuzzResponse extends Response {
    private String buzzId;

    public AddBuzzResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject buzz = json.optJSONObject("data");
        if (buzz != null) {
            // optString gives "" when buzz_id is missing; without a data object buzzId stays null.
            buzzId = buzz.optString("buzz_id");
        }
    }

    public String getBuzzId() {
        return buzzId;
    }
}
