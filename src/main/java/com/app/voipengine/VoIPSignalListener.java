package com.app.voipengine;

/** Carries the engine's outgoing signals (JSON text) to the signalling server. */
public interface VoIPSignalListener {

    /**
     * data is one signal's JSON text. This is called on whatever thread sent the signal.
     */
    void onSendSignal(String data);
}
