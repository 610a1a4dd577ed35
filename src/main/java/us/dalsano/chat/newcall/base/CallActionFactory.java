package us.dalsano.chat.newcall.base;

/** The way to place a call that the server's check names. */
public class CallActionFactory {

    /**
     * Calls go over the chat connection (socket.io) through VoIPEngine, the app's only call engine;
     * it is also used when the server names the older SIP calls, which the app no longer places.
     */
    public static CallAction getCallAction(boolean usingSocketIO) {
        // usingSocketIO makes no difference: every answer gives the same VoIPEngine action.
        return new NewCallAction();
    }
}
