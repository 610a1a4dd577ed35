/*
 * Keeps a voice call running as a bound background service and tracks how long it has lasted. A
 * start intent carrying the call extras stores the call and caller info, marks the call in
 * preferences, clears notifications, takes a partial wake lock and starts a one-second ticker
 * timed from the call's own start time. Each tick pushes a formatted duration to the timer
 * subscriber and sends a calling message to the peer on every 60-second mark. Clients bind through
 * the binder, attach the ChatService and subscribe observers for the duration and for the end
 * callback. When the VoIP engine reports STREAM_END the service stops, and onDestroy either
 * soft-stops, if a call is still active, or runs endCall to send the summary, clean up
 * preferences, broadcast the dismissal and emit the ending callback.
 */
package us.dalsano.chat.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.voipengine.CallState;
import com.app.voipengine.VoIPEngine;
import com.app.voipengine.VoIPStateChangeListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.linphone.core.LinphoneCore;

import us.dalsano.chat.R;
import us.dalsano.chat.chat.MessageClient;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.service.ChatService;
import us.dalsano.chat.service.DataFetcherService;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.NotificationUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

public abstract class BackgroundCallService extends Service implements com.app.voipengine.VoIPStateChangeListener {

    /**
     * Hands bound clients the service instance itself, so they call its methods directly.
     */
    public class BackgroundCallBinder extends Binder {
        public BackgroundCallService getService(){
            return BackgroundCallService.this;
        }
    }

    public static final String KEY_START_BACKGROUND_CALL = "start_background_call";
    public static final String KEY_BACKGROUND_CALL_INFO = "background_call_user_info";
    public static final String KEY_USER_INFO = "user_profile_info";
    public static final String KEY_NEW_CALL = "new_call";
    public static final String BROADCAST_NOTIFICATION = "broadcast_notification";
    public static final String BROADCAST_LINPHONE_DISMISSED = "com.sampledev.linphone.dismissed";
    public static final String BROADCAST_BACKGROUND_CALL_ENDING = "background_call_stopping";

    private final String TAG = "BackGroundCall";
    /**
     * Seconds between calling messages sent from performUpdateDuration.
     */
    private static final int DELAY_CALLING_COUNT = 60;
    private LinphoneCore mLinphoneCore;
    private AndGCallManager mAndGCallManager;
    /**
     * Comes only from the start intent. While it is null, onStartCommand does no call setup and
     * endCall sends no summary.
     */
    private BGCallInfo bgCallInfo;
    private CallUserInfo callerInfo;
    private boolean isNewCall;

    private CallSoundManager mCallSoundManager;
    private CallVibrationManager mVibrationManager;

    private ChatService mChatService;

    // Binder given to clients
    private final IBinder mBinder = new BackgroundCallBinder();

    private PowerManager.WakeLock mWakeLock;
    private long callStartTime = 0;
    private int callDur = 0;
    private Disposable callTimer;
    /**
     * Static so isRunning() can be read without binding. It is true from startCallingDuration
     * until cleanUpDataFlow.
     */
    private static boolean isRunning;

    /**
     * Both emitters are captured when an observer subscribes. A later subscription overwrites the
     * field, so only the most recent subscriber receives values, and nothing is delivered before
     * the first one.
     */
    private ObservableEmitter<String> callTimerEmitter;
    private ObservableEmitter<List<String>> callBackEmitter;
    private Observable<String> timerObservable = Observable.create(subscriber -> {
        callTimerEmitter = subscriber;
        LogUtils.d("SampleDev", "BackgroundCallService -- timer_subscription created -- " + subscriber.toString());
    });
    private Observable<List<String>> listStringObservable = Observable.create(subscriber -> {
        callBackEmitter = subscriber;
        LogUtils.d("SampleDev", "BackgroundCallService -- callback_subscription created -- " + subscriber.toString());
    });

    public void subscribeStringObserver(Observer<String> observer) {
        // The emitter is captured on an io thread, while the observer receives durations on the
        // main thread.
        timerObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public void subscribeCallBackObserver(Observer<List<String>> observer) {
        listStringObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public void setChatService(ChatService chatServiceInstance) {
        mChatService = chatServiceInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers for onStateChange. The listener is removed again in softStop and endCall.
        com.app.voipengine.VoIPEngine.getInstance().addVoIPStateChangeListener(this);
        mCallSoundManager = new CallSoundManager.CallSoundManagerImpl();
        mVibrationManager = new CallVibrationManager.CallVibrationManagerImpl(getApplicationContext());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtils.d("GGGGGG", "BackgroundCallService service starting");
        // Setup runs only for a non-null intent whose start flag is true, so other start requests
        // fall straight through to the superclass.
        if (null != intent && intent.getBooleanExtra(KEY_START_BACKGROUND_CALL, false)) {
            bgCallInfo = intent.getParcelableExtra(KEY_BACKGROUND_CALL_INFO);
            callerInfo = intent.getParcelableExtra(KEY_USER_INFO);
            isNewCall = intent.getBooleanExtra(KEY_NEW_CALL, false);

            if (null != bgCallInfo) {
                UserPreferences pref = UserPreferences.getInstance();
                // Assumes the user info extra comes with the call info, since callerInfo is used
                // here without a check.
                pref.setCallingUserId(callerInfo.getUserId());
                pref.setInCallingProcess(true);
                pref.saveBackgroundCallStatus(true);

                final NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (null != nManager)
                    nManager.cancelAll();
                final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                // Releases any lock held from an earlier start before replacing it, so a repeated
                // start does not leave two locks held.
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
                // The lock times out by itself after 30 minutes even if onDestroy never releases
                // it.
                mWakeLock.acquire(30 * 60 * 1000L /*30 minutes*/);

                // Times from the start time passed in, so a call handed over from the foreground
                // keeps its elapsed count rather than restarting at zero.
                startCallingDuration(bgCallInfo.getBgCallStartTime());
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the call is still active, the service only resets the timer and unregisters, leaving
        // the call up. Otherwise it runs the full end sequence with a notification.
        if (inCall()) {
            softStop();
            Log.d("GGGGGGG", "onDestroy: softStop");
        } else {
            endCall(true);
            Log.d("GGGGGGG", "onDestroy: endCall");
        }
        cleanUpDataFlow();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        stopSelf();
        Log.d("GGGGGGG", "onDestroy: BackgroundCallService");
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public boolean inCall() {
        return (mLinphoneCore != null && mLinphoneCore.isIncall()) || !VoIPEngine.getInstance().isCallEnded();
    }

    public void softStop() {
        // Pushes a zero duration and completes the timer stream, so the subscriber sees the reset
        // and then the end of updates.
        resetCallDuration();
        com.app.voipengine.VoIPEngine.getInstance().removeVoIPStateChangeListener(this);
    }

    public void endCall(boolean showNotification) {
        // Reset background call status
        UserPreferences.getInstance().saveBackgroundCallStatus(false);

        new DataFetcherService();
        DataFetcherService.startGetPoint(getApplicationContext());

        // Send calling sum duration to server:
        if (mChatService != null && bgCallInfo != null && !isNewCall) {
            int callType = bgCallInfo.getCallType();
            // Send broadcast to show on chat list:
            String codeAction;
            String from = UserPreferences.getInstance().getUserId();
            String to = callerInfo.getUserId();
            // The code action is prefix, started message id and seconds, joined by "|". Call type
            // 3 uses prefix 6 and every other type uses 2. For example, type 1 with id m1 after
            // 125 seconds gives "2|m1|125".
            if (callType == 3)
                codeAction = "6|" + bgCallInfo.getStartedMessageId() + "|" + String.valueOf(callDur);
            else
                codeAction = "2|" + bgCallInfo.getStartedMessageId() + "|" + String.valueOf(callDur);
            String messageId = mChatService.getChatManager().sendCallMessage(from, to, callType == 2, false,
                    codeAction);
            // Echoes the sent summary to the local chat list as an EVOICE message under the id
            // returned by sendCallMessage.
            broadcastCallEndedOnChatList(messageId, MessageType.EVOICE, codeAction);
        }

        // Sound, vibration and hangup run only for calls that are not new; hangup runs only when
        // mAndGCallManager is set.
        if (!isNewCall) {
            mCallSoundManager.playEndSound();
            mCallSoundManager.stopSound();
            mVibrationManager.stop();

            if (mAndGCallManager != null)
                mAndGCallManager.hangup();
        }
        // Runs for every call, unlike the sound, vibration and hangup steps above.
        com.app.voipengine.VoIPEngine.getInstance().endCall();

        com.app.voipengine.VoIPEngine.getInstance().removeVoIPStateChangeListener(this);
        if (showNotification)
            showCallEndNoti();

        // Undoes the calling state set in onStartCommand.
        UserPreferences pref = UserPreferences.getInstance();
        pref.setStartedCallMessageId("");
        pref.setCallingUserId("");
        pref.setInCallingProcess(false);
        pref.clearNotiCallData();

        Intent intent = new Intent();
        intent.setAction(BROADCAST_LINPHONE_DISMISSED);
        // LocalBroadcastManager delivers this only to receivers inside the app process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        resetCallDuration();
        // emitCallBack sends this single value and then completes, so the subscriber gets exactly
        // one ending notice.
        emitCallBack(new ArrayList<>(Collections.singletonList(BROADCAST_BACKGROUND_CALL_ENDING)));
    }

    public String getCallEndedNotiBarMsg(String callerName) {
        // A null or empty name falls back to the generic someone message.
        if (callerName != null && callerName.length() > 0) {
            return String.format(getString(R.string.voip_call_ended_msg_at_noti_bar), callerName);
        }else{
            return getString(R.string.voip_call_ended_msg_at_noti_bar_someone);
        }
    }

    public void startCallingDuration(final long callStartTime) {
        this.callStartTime = callStartTime;
        isRunning = true;
        // Disposes any earlier ticker so a repeated start does not run two timers that each send
        // calling messages.
        if (callTimer != null && !callTimer.isDisposed())
            callTimer.dispose();
        Observer<Long> callTimerObserver = new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that cleanUpDataFlow and a later restart can dispose the ticker.
                callTimer = d;
            }

            @Override
            public void onNext(Long aLong) {
                performUpdateDuration();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        // Observable.interval emits on RxJava's computation scheduler, the first tick after one
        // second, so performUpdateDuration runs off the main thread.
        Observable.interval(1, TimeUnit.SECONDS).subscribe(callTimerObserver);
    }

    protected void performUpdateDuration() {
        // Whole seconds since the call start, truncated. For example, 125,400 ms elapsed gives
        // 125.
        int timeCall = (int) ((System.currentTimeMillis() - callStartTime)/1000);
        callDur = timeCall;
        String durStr = Utility.getCallingDuration(timeCall);
        updateCallDuration(false, durStr);
        // Only ticks whose computed count is an exact multiple of 60, such as 60 or 120, send a
        // calling message.
        if (callDur % DELAY_CALLING_COUNT == 0) {
            startCountCalling(String.valueOf(callDur));
        }
    }

    private void updateCallDuration(boolean isReset, String durStr) {
        // Without a subscriber the duration is dropped.
        if (callTimerEmitter != null) {
            callTimerEmitter.onNext(durStr);
            // After onComplete the emitter ignores further onNext calls, so a reset ends duration
            // delivery to that subscriber.
            if (isReset)
                callTimerEmitter.onComplete();
        }
    }

    @Override
    public void onStateChange(CallState state, int errorCode, String errorMsg) {
        // stopSelf leads to onDestroy, which decides between softStop and endCall.
        if (state == CallState.STREAM_END)
            stopSelf();
    }

    private void resetCallDuration() {
        updateCallDuration(true, Utility.getCallingDuration(0));
    }

    private void cleanUpDataFlow() {
        isRunning = false;
        UserPreferences.getInstance().saveBackgroundCallStatus(false);
        if (callTimer != null && !callTimer.isDisposed())
            callTimer.dispose();
        // Dropping the emitter references turns later updateCallDuration and emitCallBack calls
        // into no-ops.
        if (callTimerEmitter != null && !callTimerEmitter.isDisposed()) callTimerEmitter = null;
        if (callBackEmitter != null && !callBackEmitter.isDisposed()) callBackEmitter = null;
    }

    private void startCountCalling(String callTime) {
        if (mChatService != null) {
            String from = UserPreferences.getInstance().getUserId();
            String to = callerInfo.getUserId();
            String callingValue = getCodeActionCalling(callTime);
            mChatService.getChatManager().sendCallingMessage(from, to, callingValue);
        }
    }

    private void showCallEndNoti() {
        showNotification(getString(R.string.common_app_name),
                getCallEndedNotiBarMsg(callerInfo != null ? callerInfo.getUserName() : null));
    }

    protected String getCodeActionCalling(String callTime) {
        // For example, started message id m1 at 120 seconds gives "call|m1|120". The method is
        // protected so subclasses can override the format.
        return "call|" + bgCallInfo.getStartedMessageId() + "|" + callTime;
    }

    public CallUserInfo getCallUserinfo() {
        return callerInfo;
    }

    public BGCallInfo getBgCallInfo() {
        if (bgCallInfo != null) {
            // Writes the current start time back before returning, so a caller resuming from this
            // info continues the same elapsed count.
            bgCallInfo.setBgCallStartTime(callStartTime);
            return bgCallInfo;
        } else
            return null;
    }

    private void broadcastCallEndedOnChatList(String messageId, MessageType type, String data) {
        if (null != mChatService) {
            Date now = Utility.getDateTimeInGMT();
            String from = UserPreferences.getInstance().getUserId();
            String to = callerInfo.getUserId();
            // The message is timestamped in GMT, and the data is the code action built in endCall.
            Message msg = new Message(now, from, to, type, String.valueOf(data));
            msg.id = messageId;
            // Sent under the action local.chat.call, wrapped in a MessageClient.
            mChatService.getChatManager().sendBroadcastMessage("local.chat.call", new MessageClient(msg));
        }
    }

    private void emitCallBack(List<String> callBack) {
        if (callBackEmitter != null) {
            callBackEmitter.onNext(callBack);
            callBackEmitter.onComplete();
        }
    }

    /**
     * Shows the call notification.
     *
     * @param title the title of the notification
     * @param text  the message text of the notification
     */
    private void showNotification(final String title,
                                  final String text) throws NullPointerException {
        final NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            // The same string serves as both the channel id and its name. The channel is
            // re-created on each call, and Android treats creating an existing channel id as an
            // update rather than a duplicate.
            String channelId = "Call notification";
            Intent intent = new Intent();
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), channelId)
                            .setTicker(text)
                            .setOngoing(false)
                            .setUsesChronometer(false)
                            .setContentText(text)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentTitle(title)
                            .setAutoCancel(true)
                            .setCategory(Notification.CATEGORY_MESSAGE)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(pendingIntent);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.mipmap.ic_launcher));
            NotificationChannel channel =
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ((NotificationManager) Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE)))
                    .createNotificationChannel(channel);
            NotificationUtils.vibarateNotification(getApplicationContext());
            // A fixed notification id, so each new call-ended notice replaces the previous one
            // instead of stacking.
            mNotificationManager.notify(456, mBuilder.build());
        }
    }
}
