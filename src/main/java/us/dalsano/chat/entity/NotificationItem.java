/*
 * Holds one notification-list entry as Gson fills it from the annotated keys; it has no setters.
 * Which of userId, userName, buzzId, point and content carry a value depends on "noti_type". The
 * rest stay null or 0.
 */
package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/** One entry of the notification list; the type decides which of the other fields matter. */
public class NotificationItem {

    @SerializedName("noti_type")
    private int type;
    @SerializedName("time")
    private String time;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("buzz_id")
    private String buzzId;
    /**
     * "point" is an int, so a missing key reads as 0 rather than as absent.
     */
    @SerializedName("point")
    private int point;
    @SerializedName("content")
    private String content;

    public int getType() {
        return type;
    }

    /** yyyyMMddHHmmss, GMT. */
    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getBuzzId() {
        return buzzId;
    }

    public int getPoint() {
        return point;
    }

    public String getContent() {
        return content;
    }
}
