package com.app.voipengine;

import android.view.SurfaceView;

/** The screen that shows a call's video. */
public interface VoIPViewSource {

    void onReceiveLocalView(SurfaceView view);

    void onReceiveRemoteView(SurfaceView view);

    /**
     * False while the other side has no stream for the remote view.
     */
    void onRemoteStatusChange(boolean hasRemoteStream);
}
