/*
 * Holds one message string given at construction and exposes it read-only.
 */
package us.dalsano.chat.event;

public class OnNotificationEvent {

    private String message;

    public OnNotificationEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
