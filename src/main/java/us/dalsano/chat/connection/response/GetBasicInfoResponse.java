/*
 * Turns a profile reply into flat fields read from the "data" object, with the pictures as a list
 * of strings. Unlike the other replies here, it passes a Context to the parent constructor along
 * with the data.
 */
package us.dalsano.chat.connection.response;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/**
 * A user's profile as others see it: name, avatar, age, region, job, about, whether they are online
 * or in a call and which calls they wait for, whether the asker follows them, and their pictures.
 */
public class GetBasicInfoResponse extends Response {
    private String userId;
    private String userName;
    private String avatarId;
    private String avatarS3Url;
    private int age;
    private String region;
    private String job;
    private String abt;
    private boolean isOnline;
    private boolean isCalling;
    private boolean isVoiceWaiting;
    private boolean isVideoWaiting;
    private boolean isVibrationActive;
    private boolean isFavorite;
    private ArrayList<String> pictures;

    public GetBasicInfoResponse(Context context, ResponseData data) {
        super(context, data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Made before anything else, so getPictures gives an empty list, not null, even when the
        // reply has no data object.
        pictures = new ArrayList<>();
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        // Without data only the code is set: strings stay null, age stays 0 and every flag stays
        // false.
        if (body == null) {
            return;
        }
        // Each optString has a null default, so a missing text field stays null instead of
        // becoming "".
        userId = body.optString("user_id", null);
        userName = body.optString("user_name", null);
        avatarId = body.optString("ava_id", null);
        avatarS3Url = body.optString("ava_s3_url", null);
        age = body.optInt("age");
        // region and job are read as text here, while the profile update request sends both as int
        // codes.
        region = body.optString("region", null);
        job = body.optString("job", null);
        abt = body.optString("abt", null);
        // optBoolean gives false for a missing or unreadable key, so an absent flag reads as not
        // online, not calling and so on.
        isOnline = body.optBoolean("is_online");
        isCalling = body.optBoolean("is_calling");
        isVoiceWaiting = body.optBoolean("voice_call_waiting");
        isVideoWaiting = body.optBoolean("video_call_waiting");
        isVibrationActive = body.optBoolean("vibration_active");
        isFavorite = body.optBoolean("is_fav");
        JSONArray list = body.optJSONArray("pictures");
        for (int i = 0; list != null && i < list.length(); i++) {
            // optString turns each entry into text, so a number becomes a string; the order
            // follows the array.
            pictures.add(list.optString(i));
        }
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

    public String getAvatarS3Url() {
        return avatarS3Url;
    }

    public int getAge() {
        return age;
    }

    public String getRegion() {
        return region;
    }

    public String getJob() {
        return job;
    }

    public String getAbt() {
        return abt;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isCalling() {
        return isCalling;
    }

    public boolean isVoiceWaiting() {
        return isVoiceWaiting;
    }

    public boolean isVideoWaiting() {
        return isVideoWaiting;
    }

    public boolean isVibrationActive() {
        return isVibrationActive;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public ArrayList<String> getPictures() {
        return pictures;
    }
}
