/*
 * Adds the is_using_socket_io flag to the call check reply and exposes two of the parent's dialog
 * values through getters.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.ResponseData;

/** CheckCallResponse's answer, with the transport the call goes over. */
public class CheckCallV2Response extends CheckCallResponse {
    private boolean usingSocketIO;

    public CheckCallV2Response(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // The parent parses first; "data" is then read again for the flag, which stays false when
        // the key or the object is missing.
        super.parseData(data);
        JSONObject body = data.getJSONObject().optJSONObject("data");
        if (body != null) {
            usingSocketIO = body.optBoolean("is_using_socket_io");
        }
    }

    public boolean isUsingSocketIO() {
        return usingSocketIO;
    }

    public boolean isShowDialogPurchasePoint() {
        return needShowDialog();
    }

    public int getTimeToShowDialog() {
        return timeToShowDialog();
    }
}
