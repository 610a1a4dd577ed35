package com.app.voipengine;

/** The states of a call, in the order a call goes through them. */
public enum CallState {
    /**
     * A call takes either the OUTGOING_ states or the INCOMING_ ones, then the STREAM_ states.
     */
    OUTGOING_INIT, // make-call signal sent
    OUTGOING_PROGRESS, // the server's connect signal received: session connecting
    OUTGOING_RINGING, // the callee's phone rings
    INCOMING_RECEIVED, // a call came in
    INCOMING_PICKUP, // answered, waiting for the stream-ready signal
    STREAM_READY, // session connected and both sides ready: the call runs from here
    STREAM_PUBLISHED, // own stream published
    STREAM_END, // ended
    STREAM_DESTROYED // session disconnected after the end
}
