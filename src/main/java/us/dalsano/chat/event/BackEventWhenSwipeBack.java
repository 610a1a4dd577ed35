package us.dalsano.chat.event;

/** Posted when a page is closed by swiping back onto the message list, which then reloads. */
public class BackEventWhenSwipeBack {
}
