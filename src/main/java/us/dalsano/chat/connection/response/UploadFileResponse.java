/*
 * Reads the file id from an upload reply. parseData takes the "code" and, when "data" exists, its
 * "file_id", using the strict JSON getters that throw instead of falling back.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The id the server gave an uploaded chat file. */
public class UploadFileResponse extends Response {
    private String fileId;

    public UploadFileResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Any missing or mistyped key throws JSONException, which sets the code to 104; fileId
        // then stays null.
        try {
            JSONObject json = data.getJSONObject();
            setCode(json.getInt("code"));
            if (json.has("data")) {
                fileId = json.getJSONObject("data").getString("file_id");
            }
        } catch (JSONException e) {
            setCode(104);
        }
    }

    public String getFileId() {
        return fileId;
    }
}
