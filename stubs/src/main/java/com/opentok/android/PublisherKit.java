// Stand-in for the OpenTok (Vonage Video) Android SDK, which no registry here serves: no media.
// A publisher: its view shows nothing; turning its video off or on tells the subscribers.
package com.opentok.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class PublisherKit {
    final boolean videoTrack;
    PublisherListener listener;
    Stream stream;
    /**
     * A bare GLSurfaceView that never draws, where the SDK shows the camera preview in this view.
     */
    private final GLSurfaceView view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean publishAudio = true;
    private boolean publishVideo = true;

    PublisherKit(Context context, boolean videoTrack) {
        this.videoTrack = videoTrack;
        view = new GLSurfaceView(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    /**
     * Only stored: with no microphone here, turning audio off or on changes nothing, whereas the
     * SDK stops or resumes sending audio.
     */
    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        if (stream != null && videoTrack) {
            handler.post(() -> {
                for (SubscriberKit subscriber : stream.subscribers) {
                    if (publishVideo) {
                        subscriber.videoListener.onVideoEnabled(subscriber, "publishVideo");
                    } else {
                        subscriber.videoListener.onVideoDisabled(subscriber, "publishVideo");
                    }
                }
            });
        }
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }

    public interface PublisherListener {

        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }
}
