/*
 * Reads the reply to a token check: the code and the token inside "data".
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The session token the server accepts, to splice into its web pages' links. */
public class CheckTokenResponse extends Response {
    private String token;

    public CheckTokenResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // The null default makes a missing token null rather than "", and token is also null
            // when there is no data object.
            token = body.optString("token", null);
        }
    }

    public String getToken() {
        return token;
    }
}
