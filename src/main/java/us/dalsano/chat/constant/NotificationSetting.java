package us.dalsano.chat.constant;

/** Values of the chat notification setting (UserPreferences.getChatNotificationType()). */
public class NotificationSetting {

    /** No sound, vibration or banner for incoming notifications. */
    public static final int NOTIFY_CHAT_NONE = 2;
}
