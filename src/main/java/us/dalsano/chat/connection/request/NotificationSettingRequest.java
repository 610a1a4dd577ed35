/*
 * A single request class serves two api names, and the constructor that is called picks which one
 * is sent.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for the user's chat notification setting; with a value, saves it. */
public class NotificationSettingRequest extends RequestParams {
    /**
     * This field is a boxed Integer, so the getter constructor leaves it null. Gson omits null
     * fields by default, so that request sends no chat_noti_type.
     */
    @SerializedName("chat_noti_type")
    private Integer chatNotificationType;

    public NotificationSettingRequest(String token) {
        this.api = "get_notification_setting";
        this.token = token;
    }

    public NotificationSettingRequest(String token, int chatNotificationType) {
        this.api = "set_notification_setting";
        this.token = token;
        this.chatNotificationType = chatNotificationType;
    }
}
