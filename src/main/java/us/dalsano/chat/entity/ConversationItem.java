/*
 * Holds one row of the conversation list as Gson fills it from the annotated keys. unreadNum and
 * checkedDelete are the only values with setters, so they are the only ones that change after
 * loading.
 */
package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/** A conversation of the message list: the friend, the last message and the unread count. */
public class ConversationItem {

    @SerializedName("frd_id")
    private String friendId;
    @SerializedName("frd_name")
    private String name;
    @SerializedName("ava_id")
    private String avaId;
    @SerializedName("img_s3_url")
    private String imgS3Url;
    @SerializedName("application")
    private String applicationName;
    @SerializedName("sent_time")
    private String sentTime;
    /**
     * The message type is kept as the server's string, not as a number.
     */
    @SerializedName("msg_type")
    private String messageType;
    @SerializedName("last_msg")
    private String lastMessage;
    @SerializedName("unread_num")
    private int unreadNum;
    @SerializedName("online_status")
    private int onlineStatus;
    @SerializedName("is_anonymous")
    private boolean isAnonymous;
    /**
     * A missing "is_anonymous", "is_msg_error" or "is_new_message" key reads as false.
     */
    @SerializedName("is_msg_error")
    private boolean msgError;
    @SerializedName("is_new_message")
    private boolean newMessage;

    /**
     * Local edit-mode state with no annotated JSON key. It starts false, and only setCheckedDelete
     * changes it.
     */
    private boolean checkedDelete;

    public String getFriendId() {
        return friendId;
    }

    public String getName() {
        return name;
    }

    public String getAvaId() {
        return avaId;
    }

    public String getImgS3Url() {
        return imgS3Url;
    }

    /** "System_Account" for messages of the operator. */
    public String getApplicationName() {
        return applicationName;
    }

    /** yyyyMMddHHmmssSSS, GMT. */
    public String getSentTime() {
        return sentTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    /**
     * Replaces the server's "unread_num" value in this object only. A fresh deserialization brings
     * back the server's number.
     */
    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public boolean getIsAnonymous() {
        return isAnonymous;
    }

    public boolean isMsgError() {
        return msgError;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    /** Marked for deletion in the list's edit mode. */
    public boolean isCheckedDelete() {
        return checkedDelete;
    }

    public void setCheckedDelete(boolean checkedDelete) {
        this.checkedDelete = checkedDelete;
    }
}
