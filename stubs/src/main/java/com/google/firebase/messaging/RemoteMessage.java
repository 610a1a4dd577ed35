// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging), which
// is not served here: one push, its data map and its optional notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The part the system shows by itself; null for a data-only push. */
    public Notification getNotification() {
        return notification;
    }

    /**
     * Empty here; the real one carries the title and body.
     */
    public static class Notification {
    }
}
