/*
 * Holds one timeline post as Gson fills it from JSON through the annotated keys. The like state,
 * the favourite flag and the like, seen and comment counts have setters, so they can change after
 * loading. Every other field keeps what deserialization wrote. Yes/no values such as "is_like" and
 * "is_app" are kept as ints, not booleans.
 */
package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A post of the timeline (buzz): its author, a text or an image, likes and comments. */
public class BuzzListItem {

    /**
     * Gson matches each field to the key string in its annotation. Renaming a field keeps parsing
     * working, but changing a key string loses that value, which then stays null, 0 or false.
     */
    @SerializedName("buzz_id")
    private String buzzId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("ava_id")
    private String avatarId;
    @SerializedName("gender")
    private int gender;
    @SerializedName("buzz_val")
    private String buzzValue;
    @SerializedName("buzz_type")
    private int buzzType;
    @SerializedName("buzz_time")
    private String buzzTime;
    @SerializedName("img_s3_url")
    private String imgS3Url;
    @SerializedName("img_s3_url_original")
    private String imgS3UrlOriginal;
    @SerializedName("is_app")
    private int isApproved;
    /**
     * Nothing keeps this flag and likeNumber in step. A caller that toggles the like has to set
     * both.
     */
    @SerializedName("is_like")
    private int isLike;
    @SerializedName("like_num")
    private int likeNumber;
    @SerializedName("is_fav")
    private int isFavorite;
    @SerializedName("seen_num")
    private int seenNumber;
    @SerializedName("cmt_num")
    private int commentNumber;
    @SerializedName("cmt_point")
    private int commentPoint;
    /**
     * The comment list and commentNumber are separate values that nothing here keeps equal. The
     * list is null when the "comment" key is absent.
     */
    @SerializedName("comment")
    private ArrayList<BuzzListCommentItem> commentList;
    /**
     * A missing "video_call_waiting" reads as false.
     */
    @SerializedName("video_call_waiting")
    private boolean videoCallWaiting;

    public String getBuzzId() {
        return buzzId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public int getGender() {
        return gender;
    }

    /** The text of a status, or the image id of a photo. */
    public String getBuzzValue() {
        return buzzValue;
    }

    /** 0 a status, 1 a photo, 2 a gift. */
    public int getBuzzType() {
        return buzzType;
    }

    /** GMT "yyyyMMddHHmmss". */
    public String getBuzzTime() {
        return buzzTime;
    }

    public String getImgS3Url() {
        return imgS3Url;
    }

    public String getImgS3UrlOriginal() {
        return imgS3UrlOriginal;
    }

    /** 1 once the operator approved the buzz, 0 while it waits. */
    public int getIsApproved() {
        return isApproved;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

    /**
     * Accepts any int, negative included; the class does no range check.
     */
    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getSeenNumber() {
        return seenNumber;
    }

    public void setSeenNumber(int seenNumber) {
        this.seenNumber = seenNumber;
    }

    public int getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(int commentNumber) {
        this.commentNumber = commentNumber;
    }

    /** Points a comment on this buzz costs. */
    public int getCommentPoint() {
        return commentPoint;
    }

    public ArrayList<BuzzListCommentItem> getCommentList() {
        return commentList;
    }

    public boolean isVideoCallWaiting() {
        return videoCallWaiting;
    }
}
