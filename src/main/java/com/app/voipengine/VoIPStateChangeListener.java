package com.app.voipengine;

/**
 * The app's view of a call as it moves through CallState.
 */
public interface VoIPStateChangeListener {

    /** code and message tell why a call ended (STREAM_END); -1 and null otherwise. */
    void onStateChange(CallState callState, int code, String message);
}
