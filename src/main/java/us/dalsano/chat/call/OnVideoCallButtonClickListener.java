package us.dalsano.chat.call;

/**
 * Adds the video-only controls to the basic mute, speaker and end call events.
 */
public interface OnVideoCallButtonClickListener extends OnCallButtonClickListener {

    /**
     * Called when a video on/off button is clicked
     *
     * @param isVideoOn button state, if is on.
     */
    void onOnOffVideoClicked(boolean isVideoOn);

    /**
     * Called when a switch camera button is clicked
     *
     * @param isFrontCamera button state, if is front camera.
     */
    void onSwitchCameraClicked(boolean isFrontCamera);
}
