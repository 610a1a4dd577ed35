// Stand-in for the OpenTok (Vonage Video) Android SDK, which no registry here serves: no media.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {
    private final BaseVideoCapturer capturer;

    Publisher(Context context, boolean videoTrack) {
        super(context, videoTrack);
        capturer = videoTrack ? new BaseVideoCapturer() : null;
    }

    /** There is one (absent) camera. */
    public void cycleCamera() {
    }

    public BaseVideoCapturer getCapturer() {
        return capturer;
    }

    public enum CameraCaptureResolution {
        HIGH
    }

    public enum CameraCaptureFrameRate {
        FPS_30
    }

    public static class Builder {
        private final Context context;
        private boolean videoTrack = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder videoTrack(boolean videoTrack) {
            this.videoTrack = videoTrack;
            return this;
        }

        /**
         * Resolution here and frame rate below are ignored in this stub, whereas the SDK applies
         * both to the camera capture.
         */
        public Builder resolution(CameraCaptureResolution resolution) {
            return this;
        }

        public Builder frameRate(CameraCaptureFrameRate frameRate) {
            return this;
        }

        public Publisher build() {
            return new Publisher(context, videoTrack);
        }
    }
}
