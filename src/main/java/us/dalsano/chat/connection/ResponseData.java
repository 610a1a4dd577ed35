package us.dalsano.chat.connection;

import org.json.JSONObject;

/**
 * The server's reply as JSON: {"code": .., "data": ..}.
 */
public class ResponseData {
    private final JSONObject mJSONObject;

    public ResponseData(JSONObject jsonObject) {
        // After a failed call, this holds only "code" (103 or 104).
        mJSONObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }
}
