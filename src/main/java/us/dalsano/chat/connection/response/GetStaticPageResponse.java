/*
 * Reads the reply's code and the "content" string of its "data" object.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The HTML of a static page. */
public class GetStaticPageResponse extends Response {
    private String content;

    public GetStaticPageResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // Passing null as the default keeps content null, not empty, when the key is missing;
            // a reply with no "data" object leaves it null as well.
            content = body.optString("content", null);
        }
    }

    public String getContent() {
        return content;
    }
}
