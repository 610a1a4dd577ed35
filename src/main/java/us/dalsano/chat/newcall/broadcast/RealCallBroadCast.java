/*
 * Watches phone broadcasts to tell when the user picks up a regular phone call that rang in. A
 * ringtone audio mode marks the call as incoming, and a later in-call audio mode then notifies the
 * listener.
 */
package us.dalsano.chat.newcall.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class RealCallBroadCast extends BroadcastReceiver {

    private ReceiveRealCallListener receiveRealCallListener;
    /**
     * Static, so the ringing state outlives any one receiver instance. Every outgoing-call
     * broadcast clears it, so a dialled call never counts as answered.
     */
    private static boolean incomingFlag = false;

    public RealCallBroadCast(ReceiveRealCallListener receiveRealCallListener) {
        this.receiveRealCallListener = receiveRealCallListener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                incomingFlag = false;
            } else {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                switch (audioManager.getMode()) {
                    case AudioManager.MODE_RINGTONE:
                        incomingFlag = true;
                        break;
                    case AudioManager.MODE_IN_CALL:
                        // Fires only after a ringtone mode was seen. Each later in-call mode
                        // broadcast fires again while the flag stays true.
                        if (incomingFlag) {
                            receiveRealCallListener.onAnswerRealCall();
                        }
                        break;
                }
            }
        }
    }

    public interface ReceiveRealCallListener {

        void onAnswerRealCall();
    }
}
