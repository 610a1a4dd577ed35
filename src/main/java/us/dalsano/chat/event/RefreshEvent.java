package us.dalsano.chat.event;

/** Posted after a follow list reloaded, so the follow counts are fetched again. */
public class RefreshEvent {
}
