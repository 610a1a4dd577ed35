package us.dalsano.chat.event;

/** Posted when the state of a mission changed; mission lists reload. */
public class MissionEvent {
}
