package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * Saves the call settings: voice and video waiting, the GMT hours of the day the user waits for
 * calls, and the minutes of the call-waiting appeal (null keeps the server's).
 */
public class SetCallSettingRequest extends RequestParams {
    @SerializedName("voice_call_waiting")
    private boolean voiceCallWaiting;
    @SerializedName("video_call_waiting")
    private boolean videoCallWaiting;
    /**
     * A Set, so each hour goes at most once, whatever order the caller added them in.
     */
    @SerializedName("on_call_times")
    private Set<Integer> onCallTimes;
    /**
     * Boxed so it can be null to keep the server's value; a primitive could never be left out.
     */
    @SerializedName("appeal_call_waiting")
    private Integer appealCallWaiting;

    public SetCallSettingRequest(String token, boolean voiceCallWaiting, boolean videoCallWaiting,
                                 Set<Integer> onCallTimes, Integer appealCallWaiting) {
        this.api = "set_call_setting";
        this.token = token;
        this.voiceCallWaiting = voiceCallWaiting;
        this.videoCallWaiting = videoCallWaiting;
        this.onCallTimes = onCallTimes;
        this.appealCallWaiting = appealCallWaiting;
    }
}
