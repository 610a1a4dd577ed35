/*
 * Event class with no state and only a no-argument constructor.
 */
package us.dalsano.chat.event;

public class EventBusBaseEvent {

    public EventBusBaseEvent() {

    }

}
