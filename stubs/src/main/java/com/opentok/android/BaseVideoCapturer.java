// Stand-in for the OpenTok (Vonage Video) Android SDK, which no registry here serves: no media.
// The camera of a video publisher: there is no camera here.
package com.opentok.android;

public class BaseVideoCapturer {

    public void stopCapture() {
    }

    public void destroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
