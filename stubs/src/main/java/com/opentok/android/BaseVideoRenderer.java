// Stand-in for the OpenTok (Vonage Video) Android SDK, which no registry here serves: no media.
// A renderer draws no frames here, so its scaling style has nothing to act on.
package com.opentok.android;

public class BaseVideoRenderer {

    public void setStyle(String key, String value) {
    }
}
