/*
 * Reads the reply to a camera change and, when it carries current_point, saves that value in
 * Preferences as well as in this object.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.util.preferece.Preferences;

/** The user's points when the camera changed, kept as the current points of the call. */
public class ChangeCameraStatusResponse extends Response {
    private int currentPoint;

    public ChangeCameraStatusResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        // The has check keeps a reply without current_point from writing 0 over the stored points;
        // the getter then returns 0.
        if (body != null && body.has("current_point")) {
            currentPoint = body.optInt("current_point");
            Preferences.getInstance().setCurrentPoint(currentPoint);
        }
    }

    public int getCurrent_point() {
        return currentPoint;
    }
}
