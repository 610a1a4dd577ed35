/*
 * Holds the state of one call (parties, call type, token and session ids, timing marks, publish
 * flags) and wraps an OpenTok Session and Publisher. connectSession builds and connects the
 * session on the Android main thread. createPublisher builds the local publisher and its view;
 * publishStream then publishes it into the session, so both must come first. subscribeStream
 * attaches a remote stream. disconnectSession cancels a pending connect, clears both references,
 * stops the capturer on an IO thread and then disconnects on the main thread, with an
 * AtomicBoolean stopping overlapping teardowns.
 */
package com.app.voipengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoIPSession {
    private String owner;
    private String caller;
    private String callee;
    private CallType callType;
    private CallState callState;
    private String tokenId;
    private String sessionId;
    private String callerName;
    private TimeOutSettings timeOutSettings;
    private GLSurfaceView localView;
    private GLSurfaceView remoteView;
    private Session session;
    private boolean hasRemoteVideo;
    /**
     * True only while a teardown is in flight; compareAndSet lets exactly one concurrent
     * disconnectSession call proceed, and the others return early.
     */
    private final AtomicBoolean isDisconnecting = new AtomicBoolean(false);
    /**
     * Handle of the scheduled connect, volatile so disconnectSession on another thread sees it and
     * can cancel a connect that has not run yet.
     */
    private volatile Disposable connectTask;
    private long timeStartCall;
    private Publisher publisher;
    private boolean isSpeakerOn;
    private boolean publishVideo = true;
    private boolean publishAudio = true;
    private boolean isEnded;

    /**
     * Supplies tokenId and sessionId, which connectSession needs; callerName stays null.
     */
    public VoIPSession(String caller, String callee, CallType callType, String tokenId, String sessionId) {
        this.caller = caller;
        this.callee = callee;
        this.callType = callType;
        this.tokenId = tokenId;
        this.sessionId = sessionId;
    }

    /**
     * Leaves tokenId and sessionId null, so they must be set through the setters before
     * connectSession, which passes sessionId to the builder and tokenId to connect.
     */
    public VoIPSession(String caller, String callee, String callerName, CallType callType) {
        this.caller = caller;
        this.callee = callee;
        this.callType = callType;
        this.callerName = callerName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public CallType getCallType() {
        return callType;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public TimeOutSettings getTimeOutSettings() {
        // With no settings stored, each call returns a new TimeOutSettings that is never saved, so
        // changes made to it are lost on the next call.
        return Objects.requireNonNullElseGet(timeOutSettings, TimeOutSettings::new);
    }

    public void setTimeOutSettings(TimeOutSettings timeOutSettings) {
        this.timeOutSettings = timeOutSettings;
    }

    /**
     * Returns the stored GLSurfaceView typed as its SurfaceView superclass.
     */
    public SurfaceView getLocalView() {
        return localView;
    }

    public SurfaceView getRemoteView() {
        return remoteView;
    }

    public void setLocalView(GLSurfaceView localView) {
        this.localView = localView;
    }

    public void setRemoteView(GLSurfaceView remoteView) {
        this.remoteView = remoteView;
    }

    /**
     * These marks start at Long.MAX_VALUE, not 0, until a setter records a time; for example, now
     * minus an unset mark is negative rather than a huge elapsed time.
     */
    private long lastPongTime = Long.MAX_VALUE;
    private long sendMakeCallTime = Long.MAX_VALUE;
    private long receiveConnectTime = Long.MAX_VALUE;
    private long receiveRingingTime = Long.MAX_VALUE;
    private long sendNotifyReceivedTime = Long.MAX_VALUE;
    private long sendPickUpTime = Long.MAX_VALUE;

    public long getLastPongTime() {
        return lastPongTime;
    }

    public void setLastPongTime(long lastPongTime) {
        this.lastPongTime = lastPongTime;
    }

    public long getSendMakeCallTime() {
        return sendMakeCallTime;
    }

    public void setSendMakeCallTime(long sendMakeCallTime) {
        this.sendMakeCallTime = sendMakeCallTime;
    }

    public long getReceiveRingingTime() {
        return receiveRingingTime;
    }

    public void setReceiveRingingTime(long receiveRingingTime) {
        this.receiveRingingTime = receiveRingingTime;
    }

    public long getReceiveConnectTime() {
        return receiveConnectTime;
    }

    public void setReceiveConnectTime(long receiveConnectTime) {
        this.receiveConnectTime = receiveConnectTime;
    }

    public long getSendNotifyReceivedTime() {
        return sendNotifyReceivedTime;
    }

    public void setSendNotifyReceivedTime(long sendNotifyReceivedTime) {
        this.sendNotifyReceivedTime = sendNotifyReceivedTime;
    }

    public long getSendPickUpTime() {
        return sendPickUpTime;
    }

    public void setSendPickUpTime(long sendPickUpTime) {
        this.sendPickUpTime = sendPickUpTime;
    }

    public boolean isEnded() {
        return isEnded;
    }

    public void setEnded(boolean ended) {
        isEnded = ended;
    }

    /**
     * Same object as getLocalView, but typed as GLSurfaceView.
     */
    public GLSurfaceView getPreviewView() {
        return localView;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean isHasRemoteVideo() {
        return hasRemoteVideo;
    }

    public void setHasRemoteVideo(boolean hasVideo) {
        this.hasRemoteVideo = hasVideo;
    }

    public long getTimeStartCall() {
        return timeStartCall;
    }

    public void setTimeStartCall(long timeStartCall) {
        this.timeStartCall = timeStartCall;
    }

    public boolean isPublishVideo() {
        return publishVideo;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public boolean isPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public void setSpeakerOn(boolean speakerOn) {
        isSpeakerOn = speakerOn;
    }

    public void connectSession(Context context, Session.SessionListener sessionListener, String apiKey) {
        // Building and connecting are posted to the main thread, so this method returns before
        // session is assigned; hasConnect or publishStream called right after can still see null.
        // A second call replaces both connectTask and session.
        connectTask = AndroidSchedulers.mainThread().scheduleDirect(() -> {
            session = new Session.Builder(context,
                    apiKey,
                    sessionId)
                    .build();
            session.setSessionListener(sessionListener);
            session.connect(tokenId);
        });
    }

    /**
     * Reuses the existing session and tokenId; if no session exists when the task runs, nothing
     * happens.
     */
    public void reconnectSession() {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (session != null) session.connect(tokenId);
        });
    }

    public GLSurfaceView createPublisher(Context context, PublisherKit.PublisherListener publisherListener) {
        // The video track is enabled only for CallType.VIDEO; other call types still get a
        // publisher, without video.
        publisher = new Publisher.Builder(context)
                .videoTrack(callType == CallType.VIDEO)
                .resolution(Publisher.CameraCaptureResolution.HIGH)
                .frameRate(Publisher.CameraCaptureFrameRate.FPS_30)
                .build();
        publisher.setPublisherListener(publisherListener);
        // Scales video to fill the view rather than fit inside it.
        publisher.getRenderer().setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
        return (GLSurfaceView) publisher.getView();
    }

    public void publishStream() {
        // Needs session to be assigned (connectSession's task has run) and createPublisher to have
        // been called first.
        session.publish(publisher);
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void disconnectSession() {
        // Cancels a connect that is still queued; once it has run, disposing has no effect on the
        // session it created.
        final Disposable pendingConnect = connectTask;
        if (pendingConnect != null) pendingConnect.dispose();
        // A teardown already running wins; this call returns after only cancelling the pending
        // connect.
        if (!isDisconnecting.compareAndSet(false, true)) return;

        // Local copies let the async teardown work on these instances even after the fields are
        // cleared or reassigned by a new connect.
        final Publisher localPublisher = publisher;
        final Session localSession = session;
        // ✅ NULL NGAY để ngắt các tác nhân gọi destroy lặp lại
        publisher = null;
        session = null;

        // Nothing to tear down, so the flag is released here because doFinally below never runs on
        // this path.
        if (localPublisher == null && localSession == null) {
            isDisconnecting.set(false);
            return;
        }

        // Capturer shutdown runs on an IO thread, then disconnect runs on the main thread; the
        // error path still disconnects, and doFinally releases the flag after either outcome.
        io.reactivex.rxjava3.core.Completable
                .fromAction(() -> safeDestroyCapturer(localPublisher))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> isDisconnecting.set(false))
                .subscribe(() -> safeDisconnectSession(localSession),
                        e -> {
                            e.printStackTrace();
                            safeDisconnectSession(localSession);
                        });
    }

    private void safeDisconnectSession(Session s) {
        // Null when only a publisher existed at teardown.
        if (s == null) return;
        try {
            s.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If p is null, the call on it throws and the outer catch logs it, so the chain completes and
     * the session is still disconnected.
     */
    private void safeDestroyCapturer(Publisher p) {
        try {
            if (p.getCapturer() != null) {
                try {
                    // Stop comes before destroy, each in its own try so a failed stop still lets
                    // destroy run.
                    p.getCapturer().stopCapture();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    p.getCapturer().destroy();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        // The capturer is paused directly only when no session exists; with a session, only
        // session.onPause is called.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            try {
                if (session != null) {
                    session.onPause();
                } else if (publisher != null && publisher.getCapturer() != null) {
                    try {
                        publisher.getCapturer().onPause();
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        });
    }

    public void resume() {
        // Mirrors pause: the session when present, otherwise the publisher's capturer.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            try {
                if (session != null) {
                    session.onResume();
                } else if (publisher != null && publisher.getCapturer() != null) {
                    try {
                        publisher.getCapturer().onResume();
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        });
    }

    public boolean isLocalVideoEnable() {
        // Reports false when there is no publisher.
        return publisher != null && publisher.getPublishVideo();
    }

    public boolean isLocalAudioEnable() {
        // Unlike video, audio reports true when there is no publisher.
        return publisher == null || publisher.getPublishAudio();
    }

    public boolean isSpeakerOn() {
        return isSpeakerOn;
    }

    public GLSurfaceView subscribeStream(Context context, Stream stream
            , SubscriberKit.SubscriberListener subscriberListener
            , SubscriberKit.VideoListener videoListener) {
        // The subscriber is not kept by this class; callers get only its view, and the listeners
        // receive its events.
        Subscriber subscriber = new Subscriber.Builder(context, stream).build();
        subscriber.getRenderer().setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
        subscriber.setSubscriberListener(subscriberListener);
        subscriber.setVideoListener(videoListener);

        // Needs the session to exist; calling before connectSession's task runs or after
        // disconnectSession fails here.
        session.subscribe(subscriber);
        return (GLSurfaceView) subscriber.getView();
    }

    /**
     * True only when the session exists and has a connection object, which a session has not yet
     * connected or has lost may lack.
     */
    public boolean hasConnect() {
        if (session == null) return false;
        return session.getConnection() != null;
    }
}
