package com.app.voipengine;

/** One signal as the server sends it (JSON); type is the name of the signal. */
public class Signal {
    /**
     * Gson fills the fields by name from the JSON. type is package-private so SignalManager can
     * switch on it.
     */
    String type;
    private String sessionId;
    private String tokenId;
    private TimeOutSettings timeoutSettings;
    private String callType;
    private String caller;
    private String callee;
    private String callerName;
    /**
     * This is 0 when the JSON has no code, since an int field keeps its default.
     */
    private int code;
    private String reason;

    public String getSessionId() {
        return sessionId;
    }

    public String getTokenId() {
        return tokenId;
    }

    /** Null when the server sent none; the session then uses the defaults. */
    public TimeOutSettings getTimeoutSettings() {
        return timeoutSettings;
    }

    public String getCallType() {
        return callType;
    }

    public String getCaller() {
        return caller;
    }

    public String getCallee() {
        return callee;
    }

    public String getCallerName() {
        return callerName;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
