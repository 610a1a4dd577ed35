// Stand-in for the OpenTok (Vonage Video) Android SDK, which no registry here serves: no media.
package com.opentok.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

public class SubscriberKit {
    final Stream stream;
    Session session;
    SubscriberListener subscriberListener;
    VideoListener videoListener;
    /**
     * A GLSurfaceView that never draws here, whereas the SDK renders the subscribed stream's video
     * into this view.
     */
    private final GLSurfaceView view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        view = new GLSurfaceView(context);
    }

    public Stream getStream() {
        return stream;
    }

    public void setSubscriberListener(SubscriberListener subscriberListener) {
        this.subscriberListener = subscriberListener;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }

    public interface SubscriberListener {

        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface VideoListener {

        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);

        void onVideoEnabled(SubscriberKit subscriber, String reason);
    }
}
