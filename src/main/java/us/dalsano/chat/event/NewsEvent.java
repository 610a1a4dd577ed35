package us.dalsano.chat.event;

/** Posted from the news; mode 0 means the user left the news for another page. */
public class NewsEvent {

    private final int mode;

    public NewsEvent(int mode) {
        // Any int is kept unchecked; meanings beyond 0 are the receiver's.
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
