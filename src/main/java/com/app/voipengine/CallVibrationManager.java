/*
 * Starts and stops a repeating call vibration through the system Vibrator service.
 */
package com.app.voipengine;

import android.content.Context;
import android.os.Vibrator;

public abstract class CallVibrationManager {

    public abstract void vibrate();

    public abstract void stop();

    /** Vibrates one second in two until stopped. */
    public static class CallVibrationManagerImpl extends CallVibrationManager {
        private final Vibrator vibrator;

        public CallVibrationManagerImpl(Context context) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        @Override
        public void vibrate() {
            // The pattern waits 0 ms, vibrates 1000 and pauses 1000; repeat index 0 restarts it
            // from the start, so it runs until cancel.
            vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        }

        @Override
        public void stop() {
            vibrator.cancel();
        }
    }
}
