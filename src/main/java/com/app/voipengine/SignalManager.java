/*
 * Builds outgoing signals as JSON objects from a VoIPSession and hands their text to the listener.
 * It also turns incoming JSON into a Signal and routes it, on the main thread, to the matching
 * SignalReceiver method. Every outgoing signal starts from the same type-and-sessionId object.
 * send is the single exit, and without a listener a signal is logged and dropped.
 */
package com.app.voipengine;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Writes the engine's signals as JSON text for the VoIPSignalListener and reads the server's.
 * Each signal names its type and the call's session id (null until the server's connect signal).
 */
public class SignalManager {
    private final Gson gson = new Gson();
    /**
     * Posts parsed signals to the main looper, so receivers run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VoIPSignalListener voIPSignalListener;

    public void setVoIPSignalListener(VoIPSignalListener voIPSignalListener) {
        this.voIPSignalListener = voIPSignalListener;
    }

    public void sendMakeCallMessage(VoIPSession session) {
        // Only the make-call signal carries the parties, the caller's display name and the call
        // type; the other signals identify the call by session id alone.
        JsonObject signal = signal("MAKE_CALL", session);
        signal.addProperty("caller", session.getCaller());
        signal.addProperty("callee", session.getCallee());
        signal.addProperty("callerName", session.getCallerName());
        signal.addProperty("callType", session.getCallType().name());
        send(signal);
    }

    public void sendNotifyReceivedMessage(VoIPSession session) {
        send(signal("NOTIFY_RECEIVED", session));
    }

    public void sendPickupMessage(VoIPSession session) {
        send(signal("PICKUP", session));
    }

    public void sendCancelCallMessage(VoIPSession session) {
        send(signal("CANCEL", session));
    }

    public void sendDeclineCallMessage(VoIPSession session) {
        send(signal("DECLINE", session));
    }

    /**
     * Only the end signal adds a numeric code and a reason text.
     */
    public void sendEndCallMessage(VoIPSession session, int code, String reason) {
        JsonObject signal = signal("END", session);
        signal.addProperty("code", code);
        signal.addProperty("reason", reason);
        send(signal);
    }

    public void sendPingMessage(VoIPSession session) {
        send(signal("PING", session));
    }

    public void sendPublishStreamMessage(VoIPSession session) {
        send(signal("PUBLISH_STREAM", session));
    }

    public void sendReconnectMessage(VoIPSession session) {
        send(signal("RECONNECT", session));
    }

    /**
     * Signals arrive on the socket's thread; they are handled on the main thread, after whatever the
     * engine is doing there (a call it is starting sets its state before the answer is read).
     */
    public void parseMessage(String message, SignalReceiver receiver) {
        // Gson fills the package-level type field and the private fields by their JSON names; a
        // key the message lacks leaves null, or 0 for code.
        Signal signal = gson.fromJson(message, Signal.class);
        mainHandler.post(() -> dispatch(signal, receiver));
    }

    private void dispatch(Signal signal, SignalReceiver receiver) {
        // The type must be present, because switching on a null string throws
        // NullPointerException.
        switch (signal.type) {
            case "CONNECT":
                receiver.onReceiveConnectMessage(signal);
                break;
            case "NOTIFY":
                receiver.onReceiveNotifyMessage(signal);
                break;
            case "RINGING":
                receiver.onReceiveRingingMessage(signal);
                break;
            case "STREAM_READY":
                receiver.onReceiveStreamReadyMessage(signal);
                break;
            case "PONG":
                receiver.onReceivePongMessage(signal);
                break;
            case "STATE_END":
                receiver.onReceiveStateEndMessage(signal);
                break;
            default:
                // Any other type is logged and dropped without reaching the receiver.
                VoIPLog.e("Unknown signal " + signal.type);
        }
    }

    private JsonObject signal(String type, VoIPSession session) {
        JsonObject signal = new JsonObject();
        signal.addProperty("type", type);
        signal.addProperty("sessionId", session.getSessionId());
        return signal;
    }

    private void send(JsonObject signal) {
        if (voIPSignalListener != null) {
            voIPSignalListener.onSendSignal(signal.toString());
        } else VoIPLog.e("No signal listener");
    }
}
