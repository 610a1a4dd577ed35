/*
 * Voice version of the ringing screen. It starts like the video one but shows the voice status
 * text and hands an answered call to InVoiceCallActivity.
 */
package us.dalsano.chat.newcall;

import android.content.Context;
import android.content.Intent;

import us.dalsano.chat.R;
import us.dalsano.chat.newcall.service.CallService;

/** InComingVideoCallActivity for a voice call, which goes on in InVoiceCallActivity. */
public class InComingVoiceCallActivity extends InComingVideoCallActivity {

    /**
     * Launching this class, rather than the parent, is what makes the overridden callText and
     * callScreen take effect.
     */
    public static void startActivity(Context context, String callerId) {
        context.startActivity(new Intent(context, InComingVoiceCallActivity.class)
                .putExtra(CallService.KEY_USER_ID, callerId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected int callText() {
        return R.string.notifi_voice_call_incoming;
    }

    @Override
    protected Intent callScreen() {
        return new Intent(this, InVoiceCallActivity.class);
    }
}
