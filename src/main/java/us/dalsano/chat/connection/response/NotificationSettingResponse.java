/*
 * Reads the chat notification setting from a server reply. parseData stores the reply's "code"
 * and, when a "data" object is present, its "chat_noti_type" value, which getChatNotificationType
 * returns.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The chat notification setting the server keeps (a NotificationSetting.NOTIFY_CHAT_ value). */
public class NotificationSettingResponse extends Response {
    private int chatNotificationType;

    public NotificationSettingResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        // Without a "data" object, or when "chat_noti_type" is missing, the type stays 0.
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            chatNotificationType = body.optInt("chat_noti_type");
        }
    }

    public int getChatNotificationType() {
        return chatNotificationType;
    }
}
