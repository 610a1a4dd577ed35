/*
 * Gson-mapped record of one call log entry from the server's JSON. Each field takes the JSON key
 * named in its SerializedName and is read through a getter, and with no setters the fields are
 * filled only by Gson's reflection.
 */
package us.dalsano.chat.ui.call_log;

import com.google.gson.annotations.SerializedName;

/**
 * One call of the user's call log, with the other user and whether that user takes calls now.
 * Call type 1 video, 2 voice; response 1 and 2 are calls that were not answered.
 */
public class CallLog {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("ava_id")
    private String avatarId;
    @SerializedName("avatar_s3_url")
    private String avatarS3Url;
    @SerializedName("gender")
    private int gender;
    /**
     * The video and voice waiting flags and is_calling are kept apart, so a screen can tell which
     * kind of call the other user takes now.
     */
    @SerializedName("video_call_waiting")
    private boolean videoWaiting;
    @SerializedName("voice_call_waiting")
    private boolean voiceWaiting;
    @SerializedName("is_calling")
    private boolean calling;
    /**
     * The start time stays the server's string and is never parsed here.
     */
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("call_type")
    private int callType;
    @SerializedName("response")
    private int response;
    @SerializedName("duration")
    private int duration;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarId() {
        return avatarId;
    }

    /**
     * The getter name keeps the JSON key's form, avatar_s3_url, unlike the other getters.
     */
    public String getAvatar_s3_url() {
        return avatarS3Url;
    }

    public int getGender() {
        return gender;
    }

    public boolean isVideoWaiting() {
        return videoWaiting;
    }

    public boolean isVoiceWaiting() {
        return voiceWaiting;
    }

    public boolean isCalling() {
        return calling;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getCallType() {
        return callType;
    }

    public int getResponse() {
        return response;
    }

    public int getDuration() {
        return duration;
    }
}
