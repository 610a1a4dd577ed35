/*
 * Reads the online alert setting from a server reply. parseData stores the reply's "code" and,
 * when a "data" object came, its "online_alert" flag, which isOnlineAlert returns.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** Whether the server alerts the user when people they follow come online. */
public class OnlineAlertResponse extends Response {
    private boolean onlineAlert;

    public OnlineAlertResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // optBoolean gives false when the key is missing or does not hold a boolean.
            onlineAlert = body.optBoolean("online_alert");
        }
    }

    public boolean isOnlineAlert() {
        return onlineAlert;
    }
}
