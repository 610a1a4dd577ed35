/*
 * Voice version of the outgoing ringing screen. It builds its launch intent with this class and,
 * once the stream is ready, opens InVoiceCallActivity.
 */
package us.dalsano.chat.newcall;

import android.content.Context;

/** OutgoingVideoCallActivity for a voice call, which goes on in InVoiceCallActivity. */
public class OutgoingVoiceCallActivity extends OutgoingVideoCallActivity {

    public static void startActivity(Context context, String userId, String userName, String notifyMessage,
                                     String avatarUrl, int age) {
        context.startActivity(intent(context, OutgoingVoiceCallActivity.class, userId, userName, avatarUrl));
    }

    @Override
    protected void startCallScreen() {
        InVoiceCallActivity.startActivity(this, userId);
    }
}
