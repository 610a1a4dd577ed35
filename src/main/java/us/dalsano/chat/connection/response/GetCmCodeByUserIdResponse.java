/*
 * Reads the reply's code and, when a "data" object is present, the "cm_code" string from it.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The user's campaign (CM) code; null when the user has none. */
public class GetCmCodeByUserIdResponse extends Response {
    private String cmCode;

    public GetCmCodeByUserIdResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // The null default keeps cmCode null when the key is missing, and a reply without
            // "data" skips the read and leaves it null as well.
            cmCode = body.optString("cm_code", null);
        }
    }

    public String getCmCode() {
        return cmCode;
    }
}
