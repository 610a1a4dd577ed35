package com.app.voipengine;

/** The signals the server sends; SignalManager.parseMessage calls the one a message is. */
public interface SignalReceiver {

    /** To the caller: the call's session id, token and time-outs. */
    void onReceiveConnectMessage(Signal signal);

    /** To the callee: an incoming call with its session id and token. */
    void onReceiveNotifyMessage(Signal signal);

    /** To the caller: the callee's phone rings. */
    void onReceiveRingingMessage(Signal signal);

    /** To both: the callee answered. */
    void onReceiveStreamReadyMessage(Signal signal);

    /**
     * This answers the engine's ping. With no pong for the pong time-out, the call counts as lost.
     * Like every method here, it is called on the main thread.
     */
    void onReceivePongMessage(Signal signal);

    /** The call ended on the other side or at the server, with its code and reason. */
    void onReceiveStateEndMessage(Signal signal);
}
