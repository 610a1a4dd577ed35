/*
 * Runs one VoIP call at a time over an OpenTok session, tying together signaling through
 * SignalManager, ringtones and vibration, state listeners and the local and remote video views. An
 * outgoing call starts in requestCall and an incoming one in the notify signal; each creates the
 * single voIPSession, registers a zip of "session connected" and "stream ready", and starts a
 * once-per-second signal timeout checker. The session connects once it has a session id and token,
 * and when both zip inputs have fired the local stream is published on the main thread. Once the
 * publisher's stream exists, the peer is told and a ping loop starts. Every callback reads the
 * shared voIPSession field, and executeEndCall or a disconnect tears it down; init must run before
 * getInstance returns an engine.
 */
package com.app.voipengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceView;

import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.OpentokError;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VoIPEngine {
    /**
     * Number of reconnect attempts that sessionListener.onError makes before it gives up and ends
     * the call with code 11; the counter resets on each successful connect.
     */
    private static final int MAX_SESSION_RETRY = 3;

    /**
     * The current call, or null when there is none. Callbacks read this field at run time rather
     * than a captured copy, so they always act on whichever call is current.
     */
    private VoIPSession voIPSession;

    private SignalManager signalManager;
    private String apiKey;
    /**
     * Recreated for every call by registerStreamReadyAndSessionConnectedListener; they are the two
     * inputs of the zip that starts publishing.
     */
    private BehaviorSubject publishSubjectStreamReady;
    private BehaviorSubject publishSubjectSessionConnected;
    /**
     * Handle to the zip subscription; the subscriber disposes it after its first emission.
     */
    private Disposable streamReadyAndSessionConnectedDispose;
    private Context context;
    /**
     * Handles to main-thread tasks that create the publisher and subscribe to the remote stream,
     * kept so that ending a call can cancel a task still pending.
     */
    private Disposable setupLocalVideoDisposable, setupRemoteVideoDisposable;

    private CallSoundManager callSoundManager;
    private CallVibrationManager callVibrationManager;
    private ArrayList<VoIPStateChangeListener> voIPStateChangeListeners;

    /**
     * Count of consecutive session errors, compared with MAX_SESSION_RETRY.
     */
    private int sessionRetryCount = 0;

    /**
     * Subscriptions for the 5-second ping loop and the 1-second signal timeout checker; each is
     * nulled when stopped.
     */
    private Disposable pingDisposable, signalTimeOutDisposable;

    /**
     * When set, views and remote video status go straight to it; when null, they are parked on the
     * session and replayed by setVoIPViewSource.
     */
    private VoIPViewSource voIPViewSource;

    private static VoIPEngine instance;

    /**
     * Any failure while building the engine is rethrown unchecked, with the full stack trace in
     * the message.
     */
    private VoIPEngine(Context context, String apiKey) {
        try {
            this.signalManager = new SignalManager();
            this.voIPStateChangeListeners = new ArrayList<>();
            this.context = context;
            this.apiKey = apiKey;
        } catch (Exception e) {
            throw new RuntimeException("Init VoIPEngine error: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Only the first call builds the engine; later calls, even with a different key, are ignored
     * until destroy clears the instance.
     */
    public static void init(Context context, String apiKey) {
        if (instance == null) {
            instance = new VoIPEngine(context, apiKey);
        }
    }

    /**
     * Both managers must be set before any ringing happens; until this runs, executeRinging only
     * logs and plays nothing. The three ints are passed as they are to the sound manager.
     */
    public void setRingingPath(int incomingSound, int outgoingSound, int endSound) {
        callSoundManager = new CallSoundManager.CallSoundManagerImpl(context, incomingSound, outgoingSound,
                endSound);
        callVibrationManager = new CallVibrationManager.CallVibrationManagerImpl(context);
    }

    /**
     * Returns null before init and after destroy.
     */
    public static synchronized VoIPEngine getInstance() {
        return instance;
    }

    /**
     * Order matters: the owner can only be set once the session exists, and the send time is
     * stored right after sending because the timeout checker measures the make-call limit from it.
     * The zip is registered before any connect or stream-ready signal can arrive, and
     * OUTGOING_INIT is the state the make-call check waits for.
     */
    public void requestCall(String caller, String callee, String callerName, boolean isVideo) {
        createVoIPSession(caller, callee, callerName, isVideo ? CallType.VIDEO : CallType.VOICE);
        voIPSession.setOwner(caller);
        signalManager.sendMakeCallMessage(voIPSession);
        voIPSession.setSendMakeCallTime(System.currentTimeMillis());
        registerStreamReadyAndSessionConnectedListener();
        notifyCallStateChange(CallState.OUTGOING_INIT);
        startCheckSignalTimeOut();
    }

    /**
     * Returns false when there is no call or it has already reached STREAM_END; otherwise sends
     * pickup, stamps the time for the pickup timeout and moves to INCOMING_PICKUP.
     */
    public boolean answerCall() {
        VoIPLog.d("User Answer Call");
        if (voIPSession != null) {
            if (voIPSession.getCallState() == CallState.STREAM_END) {
                return false;
            }
            signalManager.sendPickupMessage(voIPSession);
            voIPSession.setSendPickUpTime(System.currentTimeMillis());
            notifyCallStateChange(CallState.INCOMING_PICKUP);
            return true;
        } else VoIPLog.e("Call ended or not existed");
        return false;
    }

    public void cancelCall() {
        VoIPLog.d("User Cancel Call");
        // The call is marked ended first so that executeEndCall and later cancel or decline
        // requests skip it; code 3 reaches listeners with the reason.
        if (voIPSession != null && !voIPSession.isEnded()) {
            voIPSession.setEnded(true);
            signalManager.sendCancelCallMessage(voIPSession);
            voIPSession.disconnectSession();
            notifyCallStateChange(CallState.STREAM_END, 3, "CALLER_CANCEL");
        } else VoIPLog.e("Call ended or not existed");
    }

    public void declineCall() {
        VoIPLog.d("User Decline Call");
        // Same sequence as cancelCall, but sends a decline message and reports code 4.
        if (voIPSession != null && !voIPSession.isEnded()) {
            voIPSession.setEnded(true);
            signalManager.sendDeclineCallMessage(voIPSession);
            voIPSession.disconnectSession();
            notifyCallStateChange(CallState.STREAM_END, 4, "CALLEE_DECLINE");
        } else VoIPLog.e("Call ended or not existed");
    }

    /**
     * Sends the end message with code 0 and no reason.
     */
    public void endCall() {
        VoIPLog.d("User End Call");
        executeEndCall(true, 0, null);
    }

    /**
     * Ends the call only when the given id matches the current session's id; a null id or no call
     * does nothing.
     */
    public void endCall(String sessionId) {
        if (sessionId != null && voIPSession != null) {
            VoIPLog.d("User End Call");
            if (sessionId.equals(voIPSession.getSessionId())) {
                executeEndCall(true, 0, null);
            }
        }
    }

    public String getSessionId() {
        if (voIPSession != null) {
            return voIPSession.getSessionId();
        }
        return null;
    }

    /**
     * True when there is no call as well as when it has ended or its stream was destroyed.
     */
    public boolean isCallEnded() {
        return voIPSession == null || voIPSession.getCallState() == CallState.STREAM_END ||
                voIPSession.getCallState() == CallState.STREAM_DESTROYED;
    }

    public CallType getCallType() {
        if (voIPSession != null) {
            return voIPSession.getCallType();
        } else {
            VoIPLog.e("Call ended or not existed");
        }
        return null;
    }

    public String getCallerId() {
        if (voIPSession != null) {
            return voIPSession.getCaller();
        }
        return null;
    }

    public String getCalleeId() {
        if (voIPSession != null) {
            return voIPSession.getCallee();
        }
        return null;
    }

    /**
     * Returns 0 when there is no call.
     */
    public long getTimeStartCall() {
        if (voIPSession != null) {
            return voIPSession.getTimeStartCall();
        }
        return 0;
    }

    /**
     * Switches the shared audio device even when there is no call; true routes to SpeakerPhone and
     * false to Handset. The choice is also recorded on the session so that isSpeakerOn reports it.
     */
    public void enableSpeaker(boolean enable) {
        if (enable) {
            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
        } else {
            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
        }
        if (voIPSession != null) {
            voIPSession.setSpeakerOn(enable);
        }
    }

    /**
     * The flag is inverted: mute true stops audio publishing. It is mirrored on the session so
     * that pause and resume can restore it.
     */
    public void muteAudio(boolean mute) {
        if (voIPSession != null && voIPSession.getPublisher() != null) {
            voIPSession.getPublisher().setPublishAudio(!mute);
            voIPSession.setPublishAudio(!mute);
        }
    }

    public void enableCamera(boolean enable) {
        if (voIPSession != null && voIPSession.getPublisher() != null) {
            voIPSession.getPublisher().setPublishVideo(enable);
            voIPSession.setPublishVideo(enable);
        }
    }

    public void swapCamera() {
        if (voIPSession != null && voIPSession.getPublisher() != null) {
            voIPSession.getPublisher().cycleCamera();
        }
    }

    /**
     * Snapshots the publisher's current audio and video flags before pausing so that resume can
     * reapply them.
     */
    public void pause() {
        if (voIPSession != null) {
            if (voIPSession.getPublisher() != null) {
                voIPSession.setPublishAudio(voIPSession.getPublisher().getPublishAudio());
                voIPSession.setPublishVideo(voIPSession.getPublisher().getPublishVideo());
            }
            voIPSession.pause();
        }
    }

    /**
     * Resumes first, then restores the flags saved by pause onto the publisher.
     */
    public void resume() {
        if (voIPSession != null) {
            voIPSession.resume();
            if (voIPSession.getPublisher() != null) {
                voIPSession.getPublisher().setPublishVideo(voIPSession.isPublishVideo());
                voIPSession.getPublisher().setPublishAudio(voIPSession.isPublishAudio());
            }
        }
    }

    public void sendReconnectMessage() {
        if (voIPSession != null && voIPSession.getSessionId() != null) {
            signalManager.sendReconnectMessage(voIPSession);
        }
    }

    public void setVoIPSignalListener(VoIPSignalListener voIPSignalListener) {
        signalManager.setVoIPSignalListener(voIPSignalListener);
    }

    /**
     * parseMessage dispatches to the matching signalReceiver method.
     */
    public void onReceiveSignal(String signal) {
        signalManager.parseMessage(signal, signalReceiver);
        // Signal payloads carry session tokens, so their content is not logged
        VoIPLog.d("Signal Receive");
    }

    /**
     * Replays anything parked while no source was set: the local view, the remote view, and remote
     * video status, the last only when it is true.
     */
    public void setVoIPViewSource(VoIPViewSource voIPViewSource) {
        this.voIPViewSource = voIPViewSource;
        if (voIPViewSource != null) {
            if (voIPSession != null && voIPSession.getLocalView() != null) {
                this.voIPViewSource.onReceiveLocalView(voIPSession.getLocalView());
            }
            if (voIPSession != null && voIPSession.getRemoteView() != null) {
                this.voIPViewSource.onReceiveRemoteView(voIPSession.getRemoteView());
            }
            if (voIPSession != null && voIPSession.isHasRemoteVideo()) {
                this.voIPViewSource.onRemoteStatusChange(voIPSession.isHasRemoteVideo());
            }
        }
    }

    public void removeVoIPViewSource() {
        this.voIPViewSource = null;
    }

    public SurfaceView getPreviewView() {
        if (voIPSession != null) {
            return voIPSession.getPreviewView();
        }
        return null;
    }

    /**
     * Outgoing form: no token or session id yet, as these arrive later in the connect signal.
     */
    private void createVoIPSession(String caller, String callee, String callerName, CallType callType) {
        voIPSession = new VoIPSession(caller, callee, callerName, callType);
    }

    /**
     * Incoming form: the notify signal already carries the token and session id.
     */
    private void createVoIPSession(String caller, String callee, CallType callType, String tokenId, String sessionId) {
        voIPSession = new VoIPSession(caller, callee, callType, tokenId, sessionId);
    }

    private void destroyVoIPSession() {
        voIPSession = null;
    }

    /**
     * Fresh subjects for each call keep emissions from an earlier call out of this pairing. zip
     * waits for one item from each; for example, if the stream-ready signal arrives first, nothing
     * happens until onConnected emits, and then the subscriber runs once with that pair.
     */
    private void registerStreamReadyAndSessionConnectedListener() {
        publishSubjectStreamReady = BehaviorSubject.create();
        publishSubjectSessionConnected = BehaviorSubject.create();
        streamReadyAndSessionConnectedDispose = Observable.zip(publishSubjectSessionConnected, publishSubjectStreamReady,
                new BiFunction() {
                    @Override
                    public Object apply(Object isSessionConnect, Object isStreamReady) throws Exception {
                        Log.d("VoIPDebug", "Call " + isSessionConnect + isStreamReady);
                        return true;
                    }
                }).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Log.d("VoIPDebug", "change state to stream ready");
                // The call's start time is stamped only when both the connection and the peer's
                // stream-ready have arrived.
                voIPSession.setTimeStartCall(System.currentTimeMillis());
                notifyCallStateChange(CallState.STREAM_READY);

                publishStream(voIPSession);

                // Disposing after the first pair stops a later onConnected, such as after a
                // reconnect, from publishing again.
                streamReadyAndSessionConnectedDispose.dispose();
            }
        });
    }

    /**
     * Synchronized because timers and SDK callbacks can call it from other threads; the isEnded
     * guard lets only the first end proceed. The session is kept in a local because
     * notifyCallStateChange may null the field when the call never connected. The end message is
     * sent before that happens.
     */
    private synchronized void executeEndCall(boolean sendEndCallMessage, int errorCode, String error) {
        if (voIPSession != null && !voIPSession.isEnded()) {
            voIPSession.setEnded(true);
            VoIPSession endedSession = voIPSession;
            if (sendEndCallMessage) {
                signalManager.sendEndCallMessage(voIPSession, errorCode, error);
            }
            notifyCallStateChange(CallState.STREAM_END, errorCode, error);
            endedSession.disconnectSession();
            stopRemoteVideoDisposable();
            stopLocalVideoDisposable();
            stopCheckSignalTimeOut();
            stopPing();
        } else VoIPLog.e("Call ended or not existed");
    }

    /**
     * Only clears the singleton; it does not end a call in progress. The next init builds a new
     * engine.
     */
    public void destroy() {
        instance = null;
    }

    public void addVoIPStateChangeListener(VoIPStateChangeListener voIPStateChangeListener) {
        voIPStateChangeListeners.add(voIPStateChangeListener);
    }


    public void removeVoIPStateChangeListener(VoIPStateChangeListener voIPStateChangeListener) {
        voIPStateChangeListeners.remove(voIPStateChangeListener);
    }

    /**
     * States that are not errors carry code -1 and no reason.
     */
    private void notifyCallStateChange(CallState callState) {
        notifyCallStateChange(callState, -1, null);
    }

    /**
     * The state is stored before ringing and listeners run, so both see it. On STREAM_END for a
     * session that never connected there will be no onDisconnected, so teardown and clearing
     * happen here; a connected session is cleared later by onDisconnected.
     */
    private void notifyCallStateChange(CallState callState, int errorCode, String error) {
        if (voIPSession != null) {
            voIPSession.setCallState(callState);
        }
        executeRinging(callState);
        if (voIPStateChangeListeners != null) {
            for (VoIPStateChangeListener listener : voIPStateChangeListeners) {
                listener.onStateChange(callState, errorCode, error);
            }
        }
        if (callState == CallState.STREAM_END && !voIPSession.hasConnect()) {
            stopCheckSignalTimeOut();
            stopRemoteVideoDisposable();
            stopLocalVideoDisposable();
            destroyVoIPSession();
        }
    }

    /**
     * Chooses sounds by state: incoming plays a ringtone with vibration; outgoing and end pick a
     * video or voice variant by call type; STREAM_READY silences everything. STREAM_END with no
     * session just stops sound, and every STREAM_END stops vibration.
     */
    private void executeRinging(CallState callState) {
        if (callVibrationManager != null && callSoundManager != null) {
            if (callState == CallState.INCOMING_RECEIVED) {
                callSoundManager.stopSound();
                callSoundManager.playIncomingSound();
                callVibrationManager.vibrate();
            } else if (callState == CallState.OUTGOING_INIT) {
                if (voIPSession != null) {
                    if (voIPSession.getCallType() == CallType.VIDEO) {
                        callSoundManager.stopSound();
                        callSoundManager.playOutgoingVideoSound();
                    } else {
                        callSoundManager.stopSound();
                        callSoundManager.playOutgoingVoiceSound();
                    }
                }
            } else if (callState == CallState.STREAM_END) {
                if (voIPSession != null) {
                    if (voIPSession.getCallType() == CallType.VIDEO) {
                        callSoundManager.stopSound();
                        callSoundManager.playEndVideoSound();
                    } else {
                        callSoundManager.stopSound();
                        callSoundManager.playEndVoiceSound();
                        callVibrationManager.stop();
                    }
                } else {
                    callSoundManager.stopSound();
                }
                callVibrationManager.stop();
            } else if (callState == CallState.STREAM_READY) {
                callSoundManager.stopSound();
                callVibrationManager.stop();
            }
        } else VoIPLog.e("Ring path not set");
    }

    /**
     * Reports true when there is no call.
     */
    public boolean isLocalAudioEnable() {
        if (voIPSession == null)
            return true;
        return voIPSession.isLocalAudioEnable();
    }

    /**
     * Reports true when there is no call.
     */
    public boolean isSpeakerOn() {
        if (voIPSession == null) {
            return true;
        }
        return voIPSession.isSpeakerOn();
    }

    /**
     * Disposing cancels the pending main-thread publisher task if it has not run yet.
     */
    private void stopLocalVideoDisposable() {
        if (setupLocalVideoDisposable != null) {
            setupLocalVideoDisposable.dispose();
            setupLocalVideoDisposable = null;
        }
    }

    private void stopRemoteVideoDisposable() {
        if (setupRemoteVideoDisposable != null) {
            setupRemoteVideoDisposable.dispose();
            setupRemoteVideoDisposable = null;
        }
    }

    /**
     * Handles parsed signals; each handler checks for a current call because a signal can arrive
     * after the call was cleared.
     */
    private SignalReceiver signalReceiver = new SignalReceiver() {

        @Override
        public void onReceiveConnectMessage(Signal signal) {
            if (voIPSession != null) {
                voIPSession.setReceiveConnectTime(System.currentTimeMillis());
                voIPSession.setSessionId(signal.getSessionId());
                voIPSession.setTokenId(signal.getTokenId());
                voIPSession.setTimeOutSettings(signal.getTimeoutSettings());
                connectSession();
                notifyCallStateChange(CallState.OUTGOING_PROGRESS);
            } else VoIPLog.e("Call ended or not existed");
        }

        @Override
        public void onReceiveNotifyMessage(Signal signal) {
            try {
                // valueOf throws IllegalArgumentException for a name that is not a CallType
                // constant, and the catch then leaves the current call untouched.
                CallType callType = CallType.valueOf(signal.getCallType());
                // The session it replaces is disconnected, so a call still under way does not
                // keep its connection.
                if (voIPSession != null) voIPSession.disconnectSession();
                // The callee owns an incoming session; the notify-received time starts the
                // no-answer timeout checked in INCOMING_RECEIVED.
                createVoIPSession(signal.getCaller(), signal.getCallee(), callType, signal.getTokenId(), signal.getSessionId());
                if (voIPSession != null) {
                    voIPSession.setOwner(signal.getCallee());
                    voIPSession.setCallerName(signal.getCallerName());
                    voIPSession.setTimeOutSettings(signal.getTimeoutSettings());
                    signalManager.sendNotifyReceivedMessage(voIPSession);
                    voIPSession.setSendNotifyReceivedTime(System.currentTimeMillis());
                }
                registerStreamReadyAndSessionConnectedListener();
                connectSession();
                // This state plays the incoming ringtone and vibration.
                notifyCallStateChange(CallState.INCOMING_RECEIVED);
                startCheckSignalTimeOut();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                VoIPLog.e("Undefine call type");
            }
        }

        @Override
        public void onReceiveRingingMessage(Signal signal) {
            if (voIPSession != null) {
                // The receive time starts the ringing timeout, which applies while the state is
                // OUTGOING_RINGING.
                voIPSession.setReceiveRingingTime(System.currentTimeMillis());
                notifyCallStateChange(CallState.OUTGOING_RINGING);
            } else VoIPLog.e("Call ended or not existed");
        }

        @Override
        public void onReceiveStreamReadyMessage(Signal signal) {
            if (voIPSession != null) {
                stopCheckSignalTimeOut();
                publishSubjectStreamReady.onNext(true);
                Log.d("VoIPDebug", "Received StreamReady");
            } else VoIPLog.e("Call ended or not existed");
        }

        @Override
        public void onReceivePongMessage(Signal signal) {
            if (voIPSession != null) {
                voIPSession.setLastPongTime(System.currentTimeMillis());
            }
        }

        @Override
        public void onReceiveStateEndMessage(Signal signal) {
            if (voIPSession != null) {
                if (signal.getSessionId() == null && voIPSession.getSessionId() == null) {
                    executeEndCall(false, signal.getCode(), signal.getReason());
                } else if (voIPSession.getSessionId() != null && voIPSession.getSessionId().equals(signal.getSessionId())) {
                    executeEndCall(false, signal.getCode(), signal.getReason());
                }
            }
        }

    };

    /**
     * The pong time is reset first so the first tick does not time out straight away. interval
     * emits at once and then every 5 s, by default off the main thread. For example, with a pong
     * timeout of 15000 ms and the last pong at 0 s, the tick at 20 s sees 20000 > 15000 and ends
     * the call with code 5.
     */
    private void startPing() {
        if (voIPSession != null) {
            voIPSession.setLastPongTime(System.currentTimeMillis());
        }
        pingDisposable = Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (voIPSession != null) {
                            if (System.currentTimeMillis() - voIPSession.getLastPongTime() > voIPSession.getTimeOutSettings().getPongTimeOut()) {
                                executeEndCall(true, 5, "APP_PING_PONG_TIMEOUT");
                            }
                            signalManager.sendPingMessage(voIPSession);
                        }
                    }
                });
    }

    private void stopPing() {
        if (pingDisposable != null) {
            pingDisposable.dispose();
            pingDisposable = null;
        }
    }

    /**
     * Ticks every second from the start. Each check applies only in its own state and compares the
     * time since that stage's timestamp with its limit. For example, with makeCallTimeOut 30000
     * and the state still OUTGOING_INIT 30 s after sending, the call ends with code 5; an
     * unanswered incoming call uses code 10. The null checks repeat before each stage because an
     * earlier stage's executeEndCall can stop this checker and clear the session.
     */
    private void startCheckSignalTimeOut() {
        // An earlier call's checker is stopped first, so one runs at a time.
        stopCheckSignalTimeOut();
        signalTimeOutDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (voIPSession != null && signalTimeOutDisposable != null && !signalTimeOutDisposable.isDisposed()) {
                            //Check Make Call Signal TimeOut
                            if (voIPSession != null && signalTimeOutDisposable != null) {
                                if (System.currentTimeMillis() - voIPSession.getSendMakeCallTime() >=
                                        voIPSession.getTimeOutSettings().getMakeCallTimeOut() &&
                                        voIPSession.getCallState() == CallState.OUTGOING_INIT) {
                                    executeEndCall(true, 5, "APP_MAKE_CALL_TIMEOUT");
                                }
                            }

                            //Check Connect Signal TimeOut
                            if (voIPSession != null && signalTimeOutDisposable != null) {
                                if (System.currentTimeMillis() - voIPSession.getReceiveConnectTime() >=
                                        voIPSession.getTimeOutSettings().getConnectTimeOut() &&
                                        voIPSession.getCallState() == CallState.OUTGOING_PROGRESS) {
                                    executeEndCall(true, 5, "APP_CONNECT_TIMEOUT");
                                }
                            }

                            //Check Ringing Signal TimeOut
                            if (voIPSession != null && signalTimeOutDisposable != null) {
                                if (System.currentTimeMillis() - voIPSession.getReceiveRingingTime() >=
                                        voIPSession.getTimeOutSettings().getRingingTimeOut() &&
                                        voIPSession.getCallState() == CallState.OUTGOING_RINGING) {
                                    executeEndCall(true, 5, "APP_RINGING_TIMEOUT");
                                }
                            }

                            //Check NoAnswer Ringing Signal TimeOut
                            if (voIPSession != null && signalTimeOutDisposable != null) {
                                if (System.currentTimeMillis() - voIPSession.getSendNotifyReceivedTime() >=
                                        voIPSession.getTimeOutSettings().getReceiverNoAnswer() &&
                                        voIPSession.getCallState() == CallState.INCOMING_RECEIVED) {
                                    executeEndCall(true, 10, "APP_RECEIVER_NO_ANSWER");
                                }
                            }

                            //Check PickUp Signal TimeOut
                            if (voIPSession != null && signalTimeOutDisposable != null) {
                                if (System.currentTimeMillis() - voIPSession.getSendPickUpTime() >=
                                        voIPSession.getTimeOutSettings().getPickupTimeOut() &&
                                        voIPSession.getCallState() == CallState.INCOMING_PICKUP) {
                                    executeEndCall(true, 5, "APP_PICKUP_TIMEOUT");
                                }
                            }

                        } else stopCheckSignalTimeOut();
                    }
                });
    }

    private void stopCheckSignalTimeOut() {
        if (signalTimeOutDisposable != null) {
            signalTimeOutDisposable.dispose();
            signalTimeOutDisposable = null;
        }
    }

    /**
     * Synchronized so that only one publisher is created per session; the view goes to the source
     * if set and is parked otherwise.
     */
    public synchronized void createPublisher() {
        if (voIPSession != null && voIPSession.getPublisher() == null) {
            GLSurfaceView localView = voIPSession.createPublisher(context, publisherListener);
            if (voIPViewSource == null) {
                voIPSession.setLocalView(localView);
            } else {
                voIPViewSource.onReceiveLocalView(localView);
            }
        }
    }

    private void connectSession() {
        // Does nothing when there is no call.
        if (voIPSession != null) voIPSession.connectSession(context, sessionListener, apiKey);
    }

    /**
     * With no publisher yet, creation and publishing are posted to the main thread; otherwise
     * publishing runs on the caller's thread. In the posted task, createPublisher works on the
     * field while publishStream uses the session passed in.
     */
    private void publishStream(VoIPSession voIPSession) {
        if (voIPSession.getPublisher() == null) {
            setupLocalVideoDisposable = AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    createPublisher();
                    voIPSession.publishStream();
                }
            });
        } else voIPSession.publishStream();
    }

    private void disconnectSession() {
        if (voIPSession != null) voIPSession.disconnectSession();
    }

    /**
     * Session callbacks from the SDK; they drive the zip, remote subscription and retries.
     */
    private Session.SessionListener sessionListener = new Session.SessionListener() {
        @Override
        public void onConnected(Session session) {
            Log.d("VoIPDebug", "SessionConnected");
            // A successful connect resets the retry budget and feeds the zip.
            sessionRetryCount = 0;
            publishSubjectSessionConnected.onNext(true);
        }

        @Override
        public void onDisconnected(Session session) {
            // This is where a connected call is cleared after executeEndCall has disconnected it.
            if (voIPSession != null) {
                notifyCallStateChange(CallState.STREAM_DESTROYED);
                destroyVoIPSession();
            }
        }

        @Override
        public void onStreamReceived(Session session, final Stream stream) {
            // Subscribing runs on the main thread, and the session is checked again when the task
            // runs because the call may have ended meanwhile.
            setupRemoteVideoDisposable = AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (voIPSession == null) {
                        VoIPLog.e("Call ended or not existed");
                        return;
                    }
                    GLSurfaceView remoteView = voIPSession.subscribeStream(context, stream, subscriberListener, videoListener);
                    if (voIPViewSource == null) {
                        if (voIPSession != null) {
                            voIPSession.setRemoteView(remoteView);
                        } else VoIPLog.e("Call ended or not existed");
                    } else voIPViewSource.onReceiveRemoteView(remoteView);
                }
            });
        }

        @Override
        public void onStreamDropped(Session session, Stream stream) {

        }

        @Override
        public void onError(Session session, OpentokError opentokError) {
            Log.e("VoIPDebug", "Session onError: " + opentokError.getMessage() + ", retry: " + sessionRetryCount);
            // For example, errors with the count at 0, 1 and 2 lead to three retries; a fourth
            // error with the count at 3 resets it and ends the call with code 11. Without a
            // session, connectSession itself does nothing.
            if (sessionRetryCount < MAX_SESSION_RETRY) {
                sessionRetryCount++;
                if (voIPSession != null) {
                    voIPSession.reconnectSession();
                } else {
                    connectSession();
                }
            } else {
                sessionRetryCount = 0;
                executeEndCall(true, 11, "APP_CANNOT_JOIN_CHANNEL");
            }
        }
    };

    /**
     * Reacts when the local stream is live in the session.
     */
    private PublisherKit.PublisherListener publisherListener = new PublisherKit.PublisherListener() {
        @Override
        public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
            Log.d("VoIPDebug", "Stream publish");
            if (voIPSession != null) {
                // Video calls default to the speaker and voice calls to the handset.
                if (voIPSession.getCallType() == CallType.VIDEO) {
                    enableSpeaker(true);
                } else {
                    enableSpeaker(false);
                }
                notifyCallStateChange(CallState.STREAM_PUBLISHED);
                signalManager.sendPublishStreamMessage(voIPSession);
                // The ping loop starts only once the local stream is published.
                startPing();
            } else VoIPLog.e("Call ended or not existed");
        }

        @Override
        public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {

        }

        @Override
        public void onError(PublisherKit publisherKit, OpentokError opentokError) {
            Log.d("VoIPDebug", "Error" + opentokError.getMessage());
        }
    };

    private SubscriberKit.SubscriberListener subscriberListener = new SubscriberKit.SubscriberListener() {
        @Override
        public void onConnected(SubscriberKit subscriberKit) {
        }

        @Override
        public void onDisconnected(SubscriberKit subscriberKit) {

        }

        @Override
        public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {

        }
    };

    /**
     * Remote video status goes to the view source if set; otherwise it is stored on the session so
     * that setVoIPViewSource can replay it.
     */
    private SubscriberKit.VideoListener videoListener = new SubscriberKit.VideoListener() {
        @Override
        public void onVideoDataReceived(SubscriberKit subscriberKit) {
            if (voIPViewSource != null) {
                voIPViewSource.onRemoteStatusChange(true);
            } else {
                voIPSession.setHasRemoteVideo(true);
            }
        }

        @Override
        public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
            if (voIPViewSource != null) {
                voIPViewSource.onRemoteStatusChange(false);
            } else {
                voIPSession.setHasRemoteVideo(false);
            }
        }

        @Override
        public void onVideoDisableWarning(SubscriberKit subscriberKit) {

        }

        @Override
        public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

        }

        @Override
        public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
            if (voIPViewSource != null) {
                // The status comes from the stream's own hasVideo flag, not a fixed true.
                voIPViewSource.onRemoteStatusChange(subscriberKit.getStream().hasVideo());
            } else {
                voIPSession.setHasRemoteVideo(subscriberKit.getStream().hasVideo());
            }
        }
    };
}
