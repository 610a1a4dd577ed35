package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/** A vibration a caller can send to the other phone, lasting some seconds. */
public class VibrateItem {

    @SerializedName("id")
    private String id;
    /**
     * duration stays 0 when the reply has no duration key.
     */
    @SerializedName("duration")
    private int duration;

    public String getId() {
        return id;
    }

    public int getDuration() {
        return duration;
    }
}
