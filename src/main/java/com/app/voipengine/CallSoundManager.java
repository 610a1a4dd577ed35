/*
 * Plays call tones through MediaPlayer. The abstract class names one method per tone plus
 * stopSound. The inner implementation maps each tone to a raw resource, a looping flag and an
 * audio usage. Every play method goes through one synchronized play, which puts a new player in
 * the shared player field. stopSound and the completion callback take that player out and release
 * it, under the same lock.
 */
package com.app.voipengine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

/** The tones of a call. The engine stops the current tone before it plays another. */
public abstract class CallSoundManager {

    public abstract void stopSound();

    public abstract void playIncomingSound();

    public abstract void playOutgoingVideoSound();

    public abstract void playOutgoingVoiceSound();

    public abstract void playEndVideoSound();

    public abstract void playEndVoiceSound();

    /**
     * Plays raw resources: the incoming ring and the outgoing ring loop, the end tone once. A video
     * call's tones go to the speaker, a voice call's to the earpiece.
     */
    public static class CallSoundManagerImpl extends CallSoundManager {
        private final Context context;
        private final int incomingSound;
        private final int outgoingSound;
        private final int endSound;
        /**
         * The player of the tone now sounding, or null; it is read and written only in
         * synchronized methods.
         */
        private MediaPlayer player;

        public CallSoundManagerImpl(Context context, int incomingSound, int outgoingSound, int endSound) {
            this.context = context;
            this.incomingSound = incomingSound;
            this.outgoingSound = outgoingSound;
            this.endSound = endSound;
        }

        @Override
        public synchronized void stopSound() {
            if (player != null) {
                // Stop comes before release, and setting the field to null makes a second
                // stopSound do nothing.
                player.stop();
                player.release();
                player = null;
            }
        }

        @Override
        public void playIncomingSound() {
            play(incomingSound, true, AudioAttributes.USAGE_NOTIFICATION_RINGTONE);
        }

        @Override
        public void playOutgoingVideoSound() {
            play(outgoingSound, true, AudioAttributes.USAGE_MEDIA);
        }

        @Override
        public void playOutgoingVoiceSound() {
            play(outgoingSound, true, AudioAttributes.USAGE_VOICE_COMMUNICATION);
        }

        @Override
        public void playEndVideoSound() {
            play(endSound, false, AudioAttributes.USAGE_MEDIA);
        }

        @Override
        public void playEndVoiceSound() {
            play(endSound, false, AudioAttributes.USAGE_VOICE_COMMUNICATION);
        }

        private synchronized void play(int sound, boolean looping, int usage) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Each tone gets a new player with a fresh audio session; create returns null when the
            // resource cannot be prepared, which is handled just below.
            player = MediaPlayer.create(context, sound, new AudioAttributes.Builder().setUsage(usage).build(),
                    audioManager.generateAudioSessionId());
            if (player == null) {
                VoIPLog.e("Cannot play sound " + sound);
                return;
            }
            player.setLooping(looping);
            // Looping players never complete, so only stopSound frees the ring tones; the end tone
            // frees itself here.
            player.setOnCompletionListener(this::onCompletion);
            player.start();
        }

        private synchronized void onCompletion(MediaPlayer finished) {
            // Clears the field only while it still holds this player, so a newer tone started in
            // the meantime is not forgotten.
            if (finished == player) {
                player = null;
            }
            finished.release();
        }
    }
}
