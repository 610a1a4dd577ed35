// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android), which no registry here serves: events are
// recorded in this process and sent nowhere.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static AdjustConfig config;

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /** As in the SDK, an event tracked before onCreate is dropped. */
    public static synchronized void trackEvent(AdjustEvent event) {
        if (config != null) {
            trackedEvents.add(event);
        }
    }

    /** The stand-in's record of the events tracked, in order. */
    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }
}
