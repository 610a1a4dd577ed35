// Stand-in for the OpenTok (Vonage Video) Android SDK, which no registry here serves: no media.
// A published stream; it has video while its publisher sends video.
package com.opentok.android;

import java.util.ArrayList;
import java.util.List;

public class Stream {
    final PublisherKit publisher;
    final List<SubscriberKit> subscribers = new ArrayList<>();

    Stream(PublisherKit publisher) {
        this.publisher = publisher;
    }

    public boolean hasVideo() {
        return publisher.videoTrack && publisher.getPublishVideo();
    }
}
