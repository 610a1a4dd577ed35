// Stand-in for the OpenTok (Vonage Video) Android SDK, which no registry here serves: no media.
// The audio device: there is no sound to route here.
package com.opentok.android;

public class BaseAudioDevice {

    public void setOutputMode(OutputMode mode) {
    }

    public enum OutputMode {
        SpeakerPhone,
        Handset
    }
}
