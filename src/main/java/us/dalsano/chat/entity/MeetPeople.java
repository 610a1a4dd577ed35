/*
 * Holds one row of a people list, in one of two forms, and isBanner tells them apart. A user row
 * is filled by Gson from the annotated keys and keeps isBanner false. A banner row is built with
 * the constructor, which sets isBanner and the five banner values and leaves every user field
 * null, 0 or false.
 */
package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A user of the people lists, or a banner placed among them (isBanner), which fills only the
 * banner fields.
 */
public class MeetPeople {

    @SerializedName("user_id")
    private String user_id;
    @SerializedName("user_name")
    private String user_name;
    @SerializedName("ava_id")
    private String ava_id;
    @SerializedName("img_s3_url")
    private String imgS3Url;
    /**
     * Age is kept as the server's string, not as a number, unlike region.
     */
    @SerializedName("age")
    private String age;
    @SerializedName("region")
    private int region;
    @SerializedName("about")
    private String about;
    @SerializedName("appeal_comment")
    private String appeal_comment;
    @SerializedName("last_login")
    private String lastLogin;
    @SerializedName("online_status")
    private int onlineStatus;
    /**
     * The video call, voice call and vibration flags read false when their key is missing.
     */
    @SerializedName("video_call_waiting")
    private boolean videoCallWaiting;
    @SerializedName("voice_call_waiting")
    private boolean voiceCallWaiting;
    @SerializedName("vibration_active")
    private boolean vibrationActive;
    @SerializedName("unread_num")
    private int unreadNum;
    @SerializedName("staff_pick")
    private boolean staffPick;
    @SerializedName("is_new_user")
    private boolean newUser;
    @SerializedName("review_score")
    private int reviewScore;
    @SerializedName("is_contacted")
    private boolean isContacted;

    /**
     * These have no annotation and no setter; in this class only the constructor assigns them.
     */
    private boolean isBanner;
    private String bannerId;
    private String bannerTitle;
    private String bannerImageId;
    private String bannerUrl;
    private int bannerType;

    /**
     * Builds a banner row. Every user field keeps its default, so getUserId and the other user
     * getters return null, 0 or false for it. Passing false for isBanner gives an object that is
     * filled in neither form.
     */
    public MeetPeople(boolean isBanner, String bannerId, String bannerTitle, String bannerImageId,
                      String bannerUrl, int bannerType) {
        this.isBanner = isBanner;
        this.bannerId = bannerId;
        this.bannerTitle = bannerTitle;
        this.bannerImageId = bannerImageId;
        this.bannerUrl = bannerUrl;
        this.bannerType = bannerType;
    }

    public String getUserId() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAva_id() {
        return ava_id;
    }

    public String getImgS3Url() {
        return imgS3Url;
    }

    public String getAge() {
        return age;
    }

    public int getRegion() {
        return region;
    }

    public String getAbout() {
        return about;
    }

    public String getAppeal_comment() {
        return appeal_comment;
    }

    /** yyyyMMddHHmmss, GMT. */
    public String getLastLogin() {
        return lastLogin;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public boolean isVideoCallWaiting() {
        return videoCallWaiting;
    }

    public boolean isVoiceCallWaiting() {
        return voiceCallWaiting;
    }

    public boolean isVibrationActive() {
        return vibrationActive;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    /**
     * Overwrites the server's "unread_num" in this object only.
     */
    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public boolean getStaffPick() {
        return staffPick;
    }

    public boolean isNewUser() {
        return newUser;
    }

    /** -1 while nobody has reviewed the user. */
    public int getReviewScore() {
        return reviewScore;
    }

    public boolean getIsContacted() {
        return isContacted;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public String getBannerImageId() {
        return bannerImageId;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getBannerType() {
        return bannerType;
    }
}
