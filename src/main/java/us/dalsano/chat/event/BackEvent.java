package us.dalsano.chat.event;

/** Posted when the user comes back from My Page to the home screen. */
public class BackEvent {
}
