package com.app.voipengine;

/** How long each signalling stage may take, in milliseconds. */
public class TimeOutSettings {
    /**
     * Gson fills these from the signal. A field the server leaves out keeps its default here, for
     * example 30000 ms, which is 30 s.
     */
    private long makeCallTimeOut = 30000; // make-call signal sent until connect received
    private long connectTimeOut = 30000; // connect received until the callee's phone rings
    private long ringingTimeOut = 60000; // caller: ringing until answered
    private long receiverNoAnswer = 60000; // callee: ringing until answered
    private long pickupTimeOut = 30000; // answered until stream ready
    /**
     * 20000 ms: with no pong for 20 s the call counts as lost.
     */
    private long pongTimeOut = 20000; // last pong until the call counts as lost

    public long getMakeCallTimeOut() {
        return makeCallTimeOut;
    }

    public long getConnectTimeOut() {
        return connectTimeOut;
    }

    public long getRingingTimeOut() {
        return ringingTimeOut;
    }

    public long getReceiverNoAnswer() {
        return receiverNoAnswer;
    }

    public long getPickupTimeOut() {
        return pickupTimeOut;
    }

    public long getPongTimeOut() {
        return pongTimeOut;
    }
}
