/*
 * Wraps one CallServiceEventType value set at construction; the enum defines only
 * HIDE_NOTIFICATION.
 */
package us.dalsano.chat.event;

public class CallServiceEvent {

    CallServiceEventType type;

    public CallServiceEvent(CallServiceEventType type) {
        this.type = type;
    }

    public CallServiceEventType getType() {
        return type;
    }

    public static enum CallServiceEventType {
        HIDE_NOTIFICATION
    }

}
