/*
 * Reads the image server's upload reply. parseData stores the "code" and, from the "data" object,
 * the image id and the approval state, which getImgId and getIsApproved return.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The image server's reply to an upload: the new image's id and whether it is approved (1). */
public class UploadImageResponse extends Response {
    private String imgId;
    private int isApproved;

    public UploadImageResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // A missing "img_id" gives null rather than an empty string, and a missing "is_app"
            // gives 0.
            imgId = body.optString("img_id", null);
            isApproved = body.optInt("is_app");
        }
    }

    public String getImgId() {
        return imgId;
    }

    public int getIsApproved() {
        return isApproved;
    }
}
