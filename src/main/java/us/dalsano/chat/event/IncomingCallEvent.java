package us.dalsano.chat.event;

/** Posted when a real call comes in, so a running test call gives way. */
public class IncomingCallEvent {
}
