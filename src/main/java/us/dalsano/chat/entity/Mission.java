/*
 * Describes one mission as mapped from JSON by Gson: its display name and description, reward
 * points, status and step progress, plus two flags with no JSON key. The string constants are the
 * unique_name values a mission can carry, for comparison against getUnique_name. Serializable lets
 * a whole instance be stored in a Bundle or Intent extra.
 */
package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Mission implements Serializable{
    public static final String MISSION_OUT_TIME = "000000";
//    UNIQUE NAMES
    public static final String REGISTER_EMAIL = "register_email";
    public static final String REGISTER_EMAIL_VER_2 = "register_email_2";
    public static final String SET_AVATAR_IMAGE = "set_avatar_image";
    public static final String SET_AVATAR_IMAGE_2 = "set_avatar_image_2";
    public static final String SET_ABOUT_INFO = "set_about_info";
    public static final String FOLLOW_USERS = "follow_users";
    public static final String LIKE_BUZZ = "like_buzz";
    public static final String COMMENT_BUZZ = "comment_buzz";
    public static final String MAKE_CALL = "make_call";
    public static final String MAKE_VIDEO_CALL = "make_video_call";
    public static final String PURCHASE_POINTS = "purchase_points";
    public static final String SEND_MESSAGE = "send_message";
    public static final String SEND_MESSAGES = "send_messages";
    public static final String VISIT_NOTIFICATION_PAGE = "visit_notification_page";
    public static final String ADD_FOOTPRINT = "add_footprint";
    public static final String ADD_FAVORITE = "add_favorite";

    public static final String SEND_MESSAGE_BY_TEMPLATE = "send_message_by_template";
    public static final String SET_TEMPLATE = "set_template";
    public static final String SET_APPEAL_COMMENT = "set_appeal_comment";
    public static final String SET_CALL_WAITING = "set_call_waiting";
    public static final String UPLOAD_BACKSTAGE_IMAGE = "upload_backstage_image";

    public static final String LOGIN_FOLLOWING_DAY = "login_following_day";

    /**
     * Each SerializedName fixes the JSON key, so the Java field names can change without breaking
     * parsing as long as the keys stay the same.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("total_steps")
    private int total_steps;
    /**
     * Progress is current_steps out of total_steps; with 3 of 5 done, two steps remain.
     */
    @SerializedName("current_steps")
    private int current_steps;
    @SerializedName("description")
    private String description;
    @SerializedName("unique_name")
    private String unique_name;
    @SerializedName("name")
    private String name;
    /**
     * The reward, kept as a whole number of points.
     */
    @SerializedName("point")
    private int point;
    /**
     * These flags have no SerializedName, carry no explicit JSON key and stay false until their
     * setters are called.
     */
    private boolean isBasicMission;
    private boolean isCanStart;

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotal_steps() {
        return total_steps;
    }

    public void setTotal_steps(int total_steps) {
        this.total_steps = total_steps;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnique_name() {
        return unique_name;
    }

    public void setUnique_name(String unique_name) {
        this.unique_name = unique_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCurrent_steps() {
        return current_steps;
    }

    public void setCurrent_steps(int current_steps) {
        this.current_steps = current_steps;
    }

    public boolean isBasicMission() {
        return isBasicMission;
    }

    public void setBasicMission(boolean basicMission) {
        isBasicMission = basicMission;
    }

    /**
     * Reports the isCanStart flag, which only setCanStart changes.
     */
    public boolean isCanStart() {
        return isCanStart;
    }

    public void setCanStart(boolean canStart) {
        isCanStart = canStart;
    }
}
