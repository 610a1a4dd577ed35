/*
 * Reads the reply carrying the S3 access key from the "data" object, after reading the code.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The current access key of the S3 image links. */
public class GetAmazonKeyResponse extends Response {
    private String aws3AccessKey;

    public GetAmazonKeyResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // A missing key or data object leaves the value null rather than ""; the getter's name
            // keeps the JSON's underscore form.
            aws3AccessKey = body.optString("aws3_access_key", null);
        }
    }

    public String getAws3_access_key() {
        return aws3AccessKey;
    }
}
