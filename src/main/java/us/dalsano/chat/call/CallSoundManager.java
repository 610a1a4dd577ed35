/*
 * Plays the call-ended tone through one MediaPlayer kept in the implementation. Each play releases
 * any earlier player first, and stopSound releases the player and clears the field.
 */
package us.dalsano.chat.call;

import android.media.MediaPlayer;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.R;

/** The tone played when a background call ends. */
public abstract class CallSoundManager {

    public abstract void playEndSound();

    public abstract void stopSound();

    public static class CallSoundManagerImpl extends CallSoundManager {
        private MediaPlayer player;

        @Override
        public void playEndSound() {
            // Releases a player left from an earlier play, so only one tone plays at a time.
            stopSound();
            player = MediaPlayer.create(BaseApp.get(), R.raw.call_ended);
            if (player != null) {
                player.start();
            }
        }

        @Override
        public void stopSound() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
