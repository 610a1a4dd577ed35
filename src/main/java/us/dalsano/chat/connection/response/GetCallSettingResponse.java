/*
 * Reads a call-settings reply: first the top-level code, then, from the "data" object, the voice
 * and video waiting flags, the set of on-call hours and the two appeal waiting values.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The user's call settings as the server keeps them; the hours are GMT. */
public class GetCallSettingResponse extends Response {
    private boolean voiceWaiting;
    private boolean videoWaiting;
    private Set<Integer> onCallTimes;
    private int appealCallWaiting;
    private String appealCallWaitingTime;

    public GetCallSettingResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        // The set is created before the null check, so getOnCallTimes returns an empty set rather
        // than null when the reply has no "data" object.
        onCallTimes = new HashSet<>();
        JSONObject body = json.optJSONObject("data");
        if (body == null) {
            return;
        }
        voiceWaiting = body.optBoolean("voice_call_waiting");
        videoWaiting = body.optBoolean("video_call_waiting");
        JSONArray hours = body.optJSONArray("on_call_times");
        // The hours != null test sits in the loop condition, so a missing "on_call_times" array
        // leaves the set empty. An hour listed twice is kept once, and a non-number entry is added
        // as 0.
        for (int i = 0; hours != null && i < hours.length(); i++) {
            onCallTimes.add(hours.optInt(i));
        }
        appealCallWaiting = body.optInt("appeal_call_waiting");
        // Passing null as the default keeps this null, not "", when the key is missing.
        appealCallWaitingTime = body.optString("appeal_call_waiting_time", null);
    }

    public boolean isVoiceWaiting() {
        return voiceWaiting;
    }

    public boolean isVideoWaiting() {
        return videoWaiting;
    }

    public Set<Integer> getOnCallTimes() {
        return onCallTimes;
    }

    /** The minutes the call-waiting appeal was set for; 0 when not set. */
    public int getAppealCallWaiting() {
        return appealCallWaiting;
    }

    /** The minutes of the appeal still to run. */
    public String getAppealCallWaitingTime() {
        return appealCallWaitingTime;
    }
}
