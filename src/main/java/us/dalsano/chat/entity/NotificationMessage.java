/*
 * Turns the string map of a push message into typed fields. newInstance copies each key, parses
 * "noti_type" and "badge" into integers through toInt, and splits the JSON array text of
 * "loc-args" into a string array. senderName, avatarUrl and avatar_s3_url are not read from the
 * map; they stay null until their setters are called.
 */
package us.dalsano.chat.entity;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.Map;

/**
 * A push message of the server. Its data map carries, all as strings: "noti_type", "userid" (who
 * caused it), "ownerid" (whom it is for), "loc-key" and "loc-args" (a JSON array of strings) that
 * pick and fill the text, "badge", "imageid", "image_url", "content", "chat_content",
 * "notify_message" (the line an incoming call shows) and "buzz_id".
 */
public class NotificationMessage implements Serializable {

    private int notiType;
    private String userid;
    private String ownerId;
    private String lockey;
    /**
     * Stays null when "loc-args" is missing or is not a JSON array.
     */
    private String[] logArgs;
    private int badge;
    private String imageId;
    private String imageUrl;
    private String content;
    private String chatContent;
    private String notifyMessageCall;
    private String senderName;
    private String avatarUrl;
    private String avatar_s3_url;
    private String buzzId;

    public static NotificationMessage newInstance(Map<String, String> data) {
        NotificationMessage message = new NotificationMessage();
        // A missing or non-numeric "noti_type" gives 0 through toInt: "12" becomes 12, while "abc"
        // and null become 0.
        message.notiType = toInt(data.get("noti_type"));
        message.userid = data.get("userid");
        message.ownerId = data.get("ownerid");
        message.lockey = data.get("loc-key");
        message.badge = toInt(data.get("badge"));
        message.imageId = data.get("imageid");
        message.imageUrl = data.get("image_url");
        message.content = data.get("content");
        message.chatContent = data.get("chat_content");
        message.notifyMessageCall = data.get("notify_message");
        message.buzzId = data.get("buzz_id");
        String args = data.get("loc-args");
        if (args != null) {
            try {
                // Each element is turned into text, and a JSON null element becomes a Java null.
                // For example, loc-args [\"a\",3,null] gives the array {"a", "3", null}.
                JSONArray array = new JSONArray(args);
                message.logArgs = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    message.logArgs[i] = array.optString(i, null);
                }
            } catch (JSONException e) {
                // Text that is not a JSON array leaves logArgs null, the same as a missing key.
                message.logArgs = null;
            }
        }
        return message;
    }

    /**
     * Returns 0 for null, empty or non-numeric text and for numbers outside the int range. In each
     * of these cases parseInt throws NumberFormatException.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getNotiType() {
        return notiType;
    }

    public String getUserid() {
        return userid;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getLockey() {
        return lockey;
    }

    public String[] getLogArgs() {
        return logArgs;
    }

    public int getBadge() {
        return badge;
    }

    public String getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public String getChatContent() {
        return chatContent;
    }

    public String getNotifyMessageCall() {
        return notifyMessageCall;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatar_s3_url() {
        return avatar_s3_url;
    }

    public void setAvatar_s3_url(String avatar_s3_url) {
        this.avatar_s3_url = avatar_s3_url;
    }

    public String getBuzzId() {
        return buzzId;
    }
}
