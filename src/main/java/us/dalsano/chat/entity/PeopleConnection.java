/*
 * Pairs one listed user's server fields, which Gson fills from the JSON keys named in the
 * annotations, with three call flags that carry no such annotation and start false.
 */
package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/** One user of a people list (followers, following, visitors, ...) and the state of calls to them. */
public class PeopleConnection {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("ava_id")
    private String avaId;
    @SerializedName("age")
    private int age;
    @SerializedName("region")
    private int region;

    /**
     * Call state kept by the app; it changes only through setStatusCall.
     */
    private boolean calling;
    private boolean voiceWaiting;
    private boolean videoWaiting;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvaId() {
        return avaId;
    }

    public int getAge() {
        return age;
    }

    public int getRegion() {
        return region;
    }

    public boolean isCalling() {
        return calling;
    }

    public boolean isVoiceWaiting() {
        return voiceWaiting;
    }

    public boolean isVideoWaiting() {
        return videoWaiting;
    }

    /**
     * Replaces all three flags at once, so a caller must pass the current value of any flag it
     * means to keep.
     */
    public void setStatusCall(boolean calling, boolean voiceWaiting, boolean videoWaiting) {
        this.calling = calling;
        this.voiceWaiting = voiceWaiting;
        this.videoWaiting = videoWaiting;
    }
}
