/*
 * Vibrates once for a whole number of seconds through the system Vibrator, which the constructor
 * fetches once; stop cancels any vibration still running.
 */
package us.dalsano.chat.call;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/** Vibrates the device for a number of seconds, as a vibration sent in a call asks. */
public abstract class CallVibrationManager {

    public abstract void vibrate(int seconds);

    public abstract void stop();

    public static class CallVibrationManagerImpl extends CallVibrationManager {
        private final Vibrator vibrator;

        public CallVibrationManagerImpl(Context context) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        @Override
        public void vibrate(int seconds) {
            // Zero or negative seconds do nothing.
            if (seconds > 0) {
                // 1000L makes the product a long, so 3 seconds gives a 3000 ms one-shot.
                vibrator.vibrate(VibrationEffect.createOneShot(seconds * 1000L, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        }

        @Override
        public void stop() {
            vibrator.cancel();
        }
    }
}
