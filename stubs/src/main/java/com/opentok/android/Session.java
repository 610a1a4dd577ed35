// Stand-in for the OpenTok (Vonage Video) Android SDK, which no registry here serves: no media.
// Sessions with the same session id meet in this process: each connected session is told of the
// streams the others publish, and a subscriber gets the stream's video state. As in the SDK, the
// work and the callbacks happen later on the main thread.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {
    // session id -> connected sessions; touched on the main thread only
    private static final Map<String, List<Session>> rooms = new HashMap<>();

    private final String sessionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Stream> streams = new ArrayList<>();
    private SessionListener listener;
    private volatile Connection connection;

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Any non-null token is accepted, whereas the SDK checks the token with the service and
     * reports an error for an invalid one.
     */
    public void connect(String token) {
        handler.post(() -> {
            if (sessionId == null || token == null) {
                listener.onError(this, new OpentokError("No session id or token"));
                return;
            }
            if (connection != null) {
                return;
            }
            connection = new Connection();
            List<Session> room = rooms.computeIfAbsent(sessionId, id -> new ArrayList<>());
            room.add(this);
            listener.onConnected(this);
            for (Session other : room) {
                for (Stream stream : other.streams) {
                    if (other != this) listener.onStreamReceived(this, stream);
                }
            }
        });
    }

    public void publish(PublisherKit publisher) {
        handler.post(() -> {
            if (connection == null) {
                publisher.listener.onError(publisher, new OpentokError("Session not connected"));
                return;
            }
            Stream stream = new Stream(publisher);
            publisher.stream = stream;
            streams.add(stream);
            publisher.listener.onStreamCreated(publisher, stream);
            for (Session other : rooms.get(sessionId)) {
                if (other != this) other.listener.onStreamReceived(other, stream);
            }
        });
    }

    /**
     * onVideoDataReceived is called at once when the stream has video, since no frames ever come;
     * the SDK calls it when the first frame arrives.
     */
    public void subscribe(SubscriberKit subscriber) {
        handler.post(() -> {
            subscriber.session = this;
            subscriber.stream.subscribers.add(subscriber);
            subscriber.subscriberListener.onConnected(subscriber);
            if (subscriber.stream.hasVideo()) {
                subscriber.videoListener.onVideoDataReceived(subscriber);
            }
        });
    }

    public void disconnect() {
        handler.post(() -> {
            if (connection == null) {
                return;
            }
            List<Session> room = rooms.get(sessionId);
            room.remove(this);
            for (Session other : room) {
                for (Stream stream : other.streams) {
                    stream.subscribers.removeIf(subscriber -> subscriber.session == this);
                }
                for (Stream stream : streams) {
                    other.listener.onStreamDropped(other, stream);
                }
            }
            for (Stream stream : streams) {
                stream.publisher.listener.onStreamDestroyed(stream.publisher, stream);
                stream.publisher.stream = null;
            }
            streams.clear();
            if (room.isEmpty()) rooms.remove(sessionId);
            connection = null;
            listener.onDisconnected(this);
        });
    }

    /** No camera or playback to pause here. */
    public void onPause() {
    }

    public void onResume() {
    }

    public Connection getConnection() {
        return connection;
    }

    public interface SessionListener {

        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public static class Builder {
        private final String sessionId;

        /**
         * The context and API key are ignored: any session with the same id joins the same room in
         * this process, where the SDK needs the key to reach the service.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }
}
