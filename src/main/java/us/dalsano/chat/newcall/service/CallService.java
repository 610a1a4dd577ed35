/*
 * Runs the app's voice and video call lifecycle around an external VoIP engine. Callers start it
 * with an EXTRA_TYPE code, which onStartCommand dispatches on: it records caller details, answers
 * or cancels a ringing call, or goes foreground with an in-call notification. The engine calls
 * back into onSendSignal, which relays signalling through ChatManager, and into onStateChange,
 * which binds ChatService and opens the outgoing, incoming or in-call screens. The caller fields
 * are set only by an ACTION_INCOMING_CALL start and stay null or zero until one arrives;
 * notifications and outgoing screens read whatever is stored. A ringing call is either shown at
 * once or posted as a notification whose Answer and Cancel actions come back to the activities or
 * to this service.
 */
package us.dalsano.chat.newcall.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.voipengine.CallState;
import com.app.voipengine.CallType;
import com.app.voipengine.VoIPEngine;
import com.app.voipengine.VoIPSignalListener;
import com.app.voipengine.VoIPStateChangeListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.event.CallServiceEvent;
import us.dalsano.chat.newcall.CallNotification;
import us.dalsano.chat.newcall.InComingVideoCallActivity;
import us.dalsano.chat.newcall.InComingVoiceCallActivity;
import us.dalsano.chat.newcall.InVideoCallActivity;
import us.dalsano.chat.newcall.InVoiceCallActivity;
import us.dalsano.chat.newcall.OutgoingVideoCallActivity;
import us.dalsano.chat.newcall.OutgoingVoiceCallActivity;
import us.dalsano.chat.service.ChatService;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.NotificationUtils;
import us.dalsano.chat.util.PermissionGrant;

public class CallService extends Service implements VoIPSignalListener, VoIPStateChangeListener, ServiceConnection {

    /**
     * Extra keys shared with the call activities and the static starters. KEY_IS_IN_CALL and
     * KEY_AUTO_ANSWER go only onto the incoming-call activity intents.
     */
    public static final String KEY_IS_IN_CALL = "KEY_IS_IN_CALL";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String KEY_USER_ID = "KEY_USER_ID";
    public static final String KEY_USER_NAME = "KEY_USER_NAME";
    public static final String KEY_NOTIFY_MESSAGE = "KEY_NOTIFY_MESSAGE";
    public static final String KEY_CALL_TYPE = "KEY_CALL_TYPE";
    public static final String KEY_CALL_ACTION = "KEY_CALL_ACTION";
    public static final String KEY_AUTO_ANSWER = "KEY_AUTO_ANSWER";
    public static final String KEY_AVATAR = "KEY_AVATAR";
    public static final String KEY_AGE = "KEY_AGE";

    /**
     * EXTRA_TYPE values that onStartCommand dispatches on. VIDEO_CALL and ACTION_INCOMING_CALL are
     * both 1 but live in different extras (KEY_CALL_TYPE versus EXTRA_TYPE), so they never clash.
     */
    public static final int ACTION_INCOMING_CALL = 1;
    public static final int CANCEL_CALL = 3;
    public static final int ANSWER_CALL = 4;
    public static final int VOICE_CALL = 0;
    public static final int VIDEO_CALL = 1;

    /**
     * Details of the last incoming start. Later notifications, activity launches and the outgoing
     * screens read them.
     */
    private String userId;
    private String userName;
    private String notifyMessageCall;
    private int callType;
    private String avatarUrl;
    private int age;

    private static final int FULL_SCREEN = 11125;
    /**
     * Private EXTRA_TYPE codes for going foreground during a live call. They are distinct from the
     * public codes 1, 3 and 4.
     */
    private static final int IN_VOICE_CALL_FOREGROUND = 7;
    private static final int IN_VIDEO_CALL_FOREGROUND = 6;

    /**
     * A plain start with no EXTRA_TYPE, so onStartCommand reads mode 0 and matches no case. Its
     * effect is to create the service, and with it run onCreate's engine setup, if it is not
     * already running.
     */
    public static void startCallService(Context context) {
        Intent intent = new Intent(context, CallService.class);
        context.startService(intent);
    }

    /**
     * Packs the caller details with KEY_CALL_TYPE set to voice. onStartCommand stores them in its
     * ACTION_INCOMING_CALL branch.
     */
    public static void startVoiceCall(Context context, String userId, String userName, String notifyMessage, String avatar, int age) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_TYPE, ACTION_INCOMING_CALL);
        intent.putExtra(CallService.KEY_USER_ID, userId);
        intent.putExtra(CallService.KEY_USER_NAME, userName);
        intent.putExtra(KEY_NOTIFY_MESSAGE, notifyMessage);
        intent.putExtra(KEY_AVATAR, avatar);
        intent.putExtra(KEY_AGE, age);
        intent.putExtra(KEY_CALL_TYPE, VOICE_CALL);
        startService(context, intent);
    }

    /**
     * Differs from startVoiceCall only in KEY_CALL_TYPE, which getIncomingCallNotificationTitle
     * reads to choose the video text.
     */
    public static void startVideoCall(Context context, String userId, String userName, String notifyMessage, String avatar, int age) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_TYPE, ACTION_INCOMING_CALL);
        intent.putExtra(CallService.KEY_USER_ID, userId);
        intent.putExtra(CallService.KEY_USER_NAME, userName);
        intent.putExtra(KEY_NOTIFY_MESSAGE, notifyMessage);
        intent.putExtra(KEY_AVATAR, avatar);
        intent.putExtra(KEY_AGE, age);
        intent.putExtra(KEY_CALL_TYPE, VIDEO_CALL);
        startService(context, intent);
    }

    /**
     * Asks the service to go foreground with a notification that opens the video call screen.
     */
    public static void startInVideoCallForceGround(Context context) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_TYPE, IN_VIDEO_CALL_FOREGROUND);
        startService(context, intent);
    }

    public static void startInVoiceCallForceGround(Context context) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_TYPE, IN_VOICE_CALL_FOREGROUND);
        startService(context, intent);
    }

    /**
     * startForegroundService obliges the service to call startForeground shortly after starting.
     * In onStartCommand, the two in-call foreground codes are the branches that call it.
     */
    private static void startService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /**
     * Runs once per service instance. It sets up the engine's ring tones and registers this
     * service as the signal sender and state listener, so signals flow to onSendSignal and states
     * to onStateChange. It also subscribes to EventBus for onEvent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        VoIPEngine.init(BaseApp.get(), "YOUR_VOIP_APP_ID");
        VoIPEngine.getInstance().setRingingPath(R.raw.call_ringin, R.raw.call_ringout, R.raw.call_ended);
        VoIPEngine.getInstance().setVoIPSignalListener(this);
        VoIPEngine.getInstance().addVoIPStateChangeListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes onCreate. The state listener is removed before the engine is destroyed, then chat
     * state and both call notifications are cleared and the EventBus registration is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        VoIPEngine.getInstance().removeVoIPStateChangeListener(this);
        VoIPEngine.getInstance().destroy();
        ChatManager.getInstance(this).clearChat();
        CallNotification.removeCallNotification(this);
        CallNotification.removeIncomingAndInCallNotification(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        if (intent != null) {
            // A missing EXTRA_TYPE reads as 0, which no case handles.
            int mode = intent.getIntExtra(EXTRA_TYPE, 0);
            switch (mode) {
                case IN_VOICE_CALL_FOREGROUND: {
                    // Uses the same id the incoming-call notification is posted under,
                    // so the in-call notification replaces it.
                    startForeground(CallNotification.INCOMING_IN_CALL_NOTIFICATION_ID, createInCallForceGroundNotification(createInVoiceCallForceGroundIntent(), false));
                    break;
                }
                // Same id as the voice branch; true selects the in-video-call title.
                case IN_VIDEO_CALL_FOREGROUND: {
                    startForeground(CallNotification.INCOMING_IN_CALL_NOTIFICATION_ID, createInCallForceGroundNotification(createInVideoCallForceGroundIntent(), true));
                    break;
                }
                case ANSWER_CALL: {
                    // The empty array only gives toArray its element type. Recording audio is
                    // always required, the camera for video calls, and Bluetooth connect from
                    // Android 12 on. If any of these is missing, the incoming screen opens instead
                    // of answering.
                    String[] permissions = new String[0];
                    List<String> permissionList = new ArrayList<>();
                    permissionList.add(Manifest.permission.RECORD_AUDIO);
                    if (VoIPEngine.getInstance().getCallType() == CallType.VIDEO) {
                        permissionList.add(Manifest.permission.CAMERA);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
                    }
                    if (PermissionGrant.checkSelfPermission(this, permissionList.toArray(permissions))) {
                        // The in-call screen opens only when the engine reports that answering
                        // succeeded.
                        boolean success = VoIPEngine.getInstance().answerCall();
                        if (success) {
                            answerCall();
                        }
                    } else {
                        handleNormalCall();
                    }
                    break;
                }
                case CANCEL_CALL: {
                    // Target of the notification's Cancel action; it ends the call in the engine
                    // and removes the ringing notification.
                    VoIPEngine.getInstance().cancelCall();
                    CallNotification.removeIncomingAndInCallNotification(this);
                    break;
                }
                // Age defaults to 18 and call type to voice when their extras are absent. The
                // notify message is then forwarded to ChatService with option 2.
                case ACTION_INCOMING_CALL: {
                    CallNotification.initCallNotification(this);
                    age = intent.getIntExtra(KEY_AGE, 18);
                    avatarUrl = intent.getStringExtra(KEY_AVATAR);
                    userId = intent.getStringExtra(KEY_USER_ID);
                    userName = intent.getStringExtra(KEY_USER_NAME);
                    callType = intent.getIntExtra(KEY_CALL_TYPE, VOICE_CALL);
                    notifyMessageCall = intent.getStringExtra(KEY_NOTIFY_MESSAGE);
                    Intent chatIntent = new Intent(this, ChatService.class);
                    chatIntent.putExtra("OPTION", 2);
                    chatIntent.putExtra("EXTRA_NOTIFY_MESSAGE", notifyMessageCall);
                    startService(chatIntent);
                    break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Opens the in-call screen that matches the engine's call type. Nothing starts when the engine
     * reports no call type.
     */
    private void answerCall() {
        CallType callType = VoIPEngine.getInstance().getCallType();
        if (callType == null) {
            return;
        }
        if (callType == CallType.VIDEO) {
            InVideoCallActivity.startActivity(this, userId, userName);
            Log.d("BaseFrag", "CallService:" + userName);
        } else {
            InVoiceCallActivity.startActivity(this, userId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each signalling payload from the engine reaches the peer as a chat call message.
     */
    @Override
    public void onSendSignal(String data) {
        LogUtils.e("CallService", "onSendSignal + " + data);
        ChatManager.getInstance(this).sendCallMessage(data);
    }

    /**
     * BIND_AUTO_CREATE creates ChatService if needed and keeps it alive for the call. The
     * STREAM_END branch of onStateChange releases the binding with unbind.
     */
    private void bind() {
        bindService(new Intent(this, ChatService.class), this, Service.BIND_AUTO_CREATE);
        LogUtils.e("CallService", "bind");
    }

    private void unbind() {
        unbindService(this);
        LogUtils.e("CallService", "unbind");
    }

    /**
     * The binder is not stored; these callbacks only log.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.e("CallService", "onServiceConnected: ");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtils.e("CallService", "onServiceDisconnected: ");
    }

    /**
     * Outgoing init and incoming received both prepare the notification setup and bind ChatService
     * before showing a screen. Stream end undoes the binding, the foreground state and the
     * notifications. Stream ready shows the in-call notification. Other states are only logged.
     */
    @Override
    public void onStateChange(CallState callState, int code, String message) {
        LogUtils.e("CallService", "onStateChange : " + "\n" +
                "callState = " + callState + " \n" +
                "message = " + message);
        if (callState == CallState.OUTGOING_INIT) {
            CallNotification.initCallNotification(this);
            bind();

            CallType callType = VoIPEngine.getInstance().getCallType();
            if (callType == null) {
                return;
            }
            String calleeId = VoIPEngine.getInstance().getCalleeId();
            if (callType == CallType.VIDEO) {
                // The callee id comes from the engine. The name, message, avatar and age come from
                // the last incoming start and may be null or zero if there was none.
                OutgoingVideoCallActivity.startActivity(this, calleeId, userName, notifyMessageCall, avatarUrl, age);
            } else {
                OutgoingVoiceCallActivity.startActivity(this, calleeId, userName, notifyMessageCall, avatarUrl, age);
            }
        } else if (callState == CallState.INCOMING_RECEIVED) {
            CallNotification.initCallNotification(this);
            bind();
            onIncomingCallReceived();
        } else if (callState == CallState.STREAM_END) {
            unbind();
            // After unbind, stopping ChatService lets it end once no other client is bound.
            stopService(new Intent(this, ChatService.class));
            stopForeground(true);
            CallNotification.removeIncomingAndInCallNotification(this);
        } else if (callState == CallState.STREAM_READY) {
            CallNotification.showInCallNotification(this, VoIPEngine.getInstance().getCallerId(), userName);
        }
    }

    /**
     * Builds an ongoing call-category notification with a running chronometer; a tap or
     * full-screen launch opens the given in-call activity. Its title names voice or video.
     */
    private Notification createInCallForceGroundNotification(Intent intent, boolean isVideoCall) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "onelive_call_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentText(userName)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setAutoCancel(true)
                .setSound(null)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setFullScreenIntent(pendingIntent, true);
        builder.setContentTitle(getString(isVideoCall ? R.string.notifi_in_video_call: R.string.notifi_in_voice_call));
        return builder.build();
    }


    /**
     * On Android 10 and later (API above 28), with the app in the background, a notification is
     * posted because that platform restricts starting activities from the background. Otherwise
     * the incoming screen launches directly. The background check is observed on the main thread.
     */
    private void onIncomingCallReceived() {
        NotificationUtils.isAppInBackground(BaseApp.get()).observeOn(AndroidSchedulers.mainThread()).subscribe(isBackground -> {
            if (isBackground && Build.VERSION.SDK_INT > 28) {
                showIncomingCallNotification();
            } else {
                handleNormalCall();
            }
        });
    }

    /**
     * Launches the incoming screen for the engine's caller. It is also the fallback when
     * ANSWER_CALL finds permissions missing.
     */
    private void handleNormalCall() {
        CallType callType = VoIPEngine.getInstance().getCallType();
        if (callType == null) {
            return;
        }
        String callerId = VoIPEngine.getInstance().getCallerId();
        if (callType == CallType.VIDEO) {
            InComingVideoCallActivity.startActivity(this, callerId);
        } else {
            InComingVoiceCallActivity.startActivity(this, callerId);
        }
    }

    /**
     * The full-screen intent opens the incoming screen. Answer auto-answers only when permissions
     * are already granted. Nothing is posted when the engine reports no call type.
     */
    private void showIncomingCallNotification() {
        Intent open = createInComingCallIntent(false);
        if (open == null) return;
        PendingIntent intent = PendingIntent.getActivity(
                this,
                0,
                open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Example: a video call with the camera denied makes Answer use the plain open intent, so
        // the activity starts with KEY_AUTO_ANSWER false rather than true.
        PendingIntent pendingIntent = isCallPermissionsAllowed()
                ? createAnswerPendingIntent()
                : intent;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "onelive_incoming_call_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.dummy_circle_avatar))
                .setContentText(getIncomingCallNotificationTitle())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setAutoCancel(true)
                .setSound(null)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(userName + ", " + age)
                .addAction(R.mipmap.ic_launcher, getString(R.string.activity_voip_answer), pendingIntent)
                .addAction(R.mipmap.ic_launcher, getString(R.string.cancel), createCancelPendingIntent())
                .setFullScreenIntent(intent, true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before either path posts.
        CallNotification.createIncomingInCallChannel(this);
        // With an avatar, the notification is posted only after the download finishes in
        // onPostExecute. Both paths use INCOMING_IN_CALL_NOTIFICATION_ID.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            LoadImageNotification loadImageNotification = new LoadImageNotification(builder, manager);
            loadImageNotification.execute(avatarUrl);
        } else {
            manager.notify(CallNotification.INCOMING_IN_CALL_NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Both the open and answer PendingIntents use request code 0. The random action makes their
     * intents differ, so FLAG_UPDATE_CURRENT cannot fold them into one and overwrite
     * KEY_AUTO_ANSWER. KEY_IS_IN_CALL is always false here.
     */
    private Intent createInComingCallIntent(boolean autoAnswer) {
        Intent intent = null;
        CallType callType = VoIPEngine.getInstance().getCallType();
        if (callType == null) {
            return null;
        }
        if (callType == CallType.VIDEO) {
            intent = new Intent(this, InComingVideoCallActivity.class);
        } else {
            intent = new Intent(this, InComingVoiceCallActivity.class);
        }
        intent.setAction(UUID.randomUUID().toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CallService.KEY_USER_ID, userId);
        intent.putExtra(CallService.KEY_USER_NAME, userName);
        intent.putExtra(CallService.KEY_IS_IN_CALL, false);
        intent.putExtra(CallService.KEY_AUTO_ANSWER, autoAnswer);
        return intent;
    }

    /**
     * Builds a service intent carrying FULL_SCREEN and a time-stamped action.
     */
    public Intent createFullScreenIntent() {
        Intent intent = new Intent(this, CallService.class);
        intent.setAction("App" + System.currentTimeMillis());
        intent.putExtra(EXTRA_TYPE, FULL_SCREEN);
        return intent;
    }

    /**
     * Same incoming screen as the open intent, but with KEY_AUTO_ANSWER true.
     */
    private PendingIntent createAnswerPendingIntent() {
        return PendingIntent.getActivity(this, 0, createInComingCallIntent(true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Points back at this service with CANCEL_CALL. The time-stamped action keeps it apart from
     * other service PendingIntents with request code 0.
     */
    private PendingIntent createCancelPendingIntent() {
        Intent intent = new Intent(this, CallService.class);
        intent.putExtra(EXTRA_TYPE, CANCEL_CALL);
        intent.setAction("App" + System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A plain service start; the CANCEL_CALL branch never calls startForeground, and a
            // notification action may start the service while the app is in the background.
            return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Full-screen target of the video foreground notification. The time-stamped action stops a new
     * PendingIntent from matching an earlier one.
     */
    public Intent createInVideoCallForceGroundIntent() {
        Intent intent = new Intent(this, InVideoCallActivity.class);
        intent.setAction("App" + System.currentTimeMillis());
        return intent;
    }

    public Intent createInVoiceCallForceGroundIntent() {
        Intent intent = new Intent(this, InVoiceCallActivity.class);
        intent.setAction("App" + System.currentTimeMillis());
        return intent;
    }

    /**
     * Downloads the caller avatar on a background thread and finishes the shared builder on the
     * main thread. The builder keeps its placeholder avatar if the download yields no image.
     */
    private class LoadImageNotification extends AsyncTask<String, Void, Bitmap> {

        private final NotificationCompat.Builder builder;
        private final NotificationManager notificationManager;

        public LoadImageNotification(NotificationCompat.Builder builder, NotificationManager notificationManager) {
            this.builder = builder;
            this.notificationManager = notificationManager;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first argument is used as the URL.
            String imageUrl = params[0];
            URL url;
            // Stays null when any IOException is thrown, including a malformed URL, or when the
            // response is not a decodable image.
            Bitmap bitmap = null;
            try {
                url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (builder != null) {
                if (bitmap != null) {
                    // Crops the avatar to a circle; if that returns null, the square image is
                    // used.
                    Bitmap noti = createCircleBitmap(bitmap);
                    if (noti != null) {
                        builder.setLargeIcon(noti);
                    } else {
                        builder.setLargeIcon(bitmap);
                    }
                }
                // Title, brand colour and text are set before posting under the same id as the
                // no-avatar path.
                builder.setContentTitle(userName + ", " + age)
                        .setColor(getColor(R.color.primary))
                        .setContentText(getIncomingCallNotificationTitle());
                notificationManager.notify(CallNotification.INCOMING_IN_CALL_NOTIFICATION_ID, builder.build());
            }
        }
    }

    /**
     * Clears a same-size canvas to transparent and draws an opaque disc centred on the image with
     * radius half its width. The source is then drawn with SRC_IN, so only pixels inside the disc
     * keep the image; the disc colour is replaced and only its opacity matters. Example: a 200 by
     * 200 avatar gives a disc of radius 100 at (100, 100).
     */
    public Bitmap createCircleBitmap(Bitmap src) {

        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(src.getWidth() / 2, src.getHeight() / 2,
                src.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);

        return output;
    }


    /**
     * Builds the same permission set as the ANSWER_CALL branch. The two lists must stay in step,
     * or the Answer action and the answer command disagree about whether answering directly is
     * possible.
     */
    private boolean isCallPermissionsAllowed() {
        String[] permissions = new String[0];
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        if (VoIPEngine.getInstance().getCallType() == CallType.VIDEO) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return PermissionGrant.checkSelfPermission(this, permissionList.toArray(permissions));
    }

    /**
     * Reads callType from the last incoming start, not the engine's call type.
     */
    private String getIncomingCallNotificationTitle() {
        return callType == VIDEO_CALL ?
                getString(R.string.notifi_video_call_incoming)
                : getString(R.string.notifi_voice_call_incoming);
    }

    /**
     * EventBus subscriber: HIDE_NOTIFICATION removes the ringing or in-call notification, and
     * other event types are ignored.
     */
    @Subscribe
    public void onEvent(CallServiceEvent event) {
        if (event.getType() == CallServiceEvent.CallServiceEventType.HIDE_NOTIFICATION) {
            CallNotification.removeIncomingAndInCallNotification(this);
        }
    }
}
