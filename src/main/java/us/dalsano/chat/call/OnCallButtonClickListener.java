package us.dalsano.chat.call;

/**
 * A listener interface that is used to pass call control button events.
 */
public interface OnCallButtonClickListener {
    /**
     * Called when a mute button is clicked
     *
     * @param isMuted - The state of mic, if is muted.
     */
    void onMuteClicked(boolean isMuted);

    /**
     * Called when a speaker button is clicked
     *
     * @param isSpeakerOn . The button state, if is on.
     */
    void onSpeackerClicked(boolean isSpeakerOn);

    /**
     * Called when a end call button is clicked
     */
    void onEndCallClicked();
}
