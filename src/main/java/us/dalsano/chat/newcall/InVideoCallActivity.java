/*
 * Runs the screen of a connected video call. onCreate reads the other user's id and name from the
 * intent and, when not already in a call, asks for camera and microphone before creating the
 * publisher and optionally answering. It registers with the VoIP engine, which hands over the
 * local and remote SurfaceViews and reports stream and state changes, and starts a one-second
 * ticker that drives the duration label and the point prompts. Server calls are keyed by loader
 * id: parseResponse builds the typed response and receiveResponse dispatches it. Taps step the UI
 * through hiding chat, controls and preview, and onDestroy ends the session and unregisters
 * everything onCreate set up.
 */
package us.dalsano.chat.newcall;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.voipengine.CallState;
import com.app.voipengine.CallType;
import com.app.voipengine.VoIPEngine;
import com.app.voipengine.VoIPStateChangeListener;
import com.app.voipengine.VoIPViewSource;
import com.base.FirebaseAnalyticsCount;
import com.base.adjust.AdjustSdk;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.opentok.android.AudioDeviceManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import talvorix.apng.ApngAnimator;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.R;
import us.dalsano.chat.call.CallVibrationManager;
import us.dalsano.chat.call.CountDownCheckPointHelper;
import us.dalsano.chat.call.ManualAdapter;
import us.dalsano.chat.call.incall_chat.IOnTouchHideViewListener;
import us.dalsano.chat.call.incall_chat.InCallMessageEditorDialog;
import us.dalsano.chat.call.incall_chat.InCallMessageListFragment;
import us.dalsano.chat.call.incall_gift.InCallGiftFragment;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.common.webview.DialogWebViewBuyPointFragment;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.ChangeCameraStatusRequest;
import us.dalsano.chat.connection.request.CheckCallV2Request;
import us.dalsano.chat.connection.request.GetInCallGiftsRequest;
import us.dalsano.chat.connection.request.GetPointRequest;
import us.dalsano.chat.connection.request.GetTranslationTargetRequest;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.connection.request.ListCallTemplateRequest;
import us.dalsano.chat.connection.request.ListPointActionPacketVer3Request;
import us.dalsano.chat.connection.request.ListVibrateRequest;
import us.dalsano.chat.connection.request.SendVibrateRequest;
import us.dalsano.chat.connection.response.ChangeCameraStatusResponse;
import us.dalsano.chat.connection.response.CheckCallV2Response;
import us.dalsano.chat.connection.response.GetBasicInfoResponse;
import us.dalsano.chat.connection.response.GetInCallGiftsResponse;
import us.dalsano.chat.connection.response.GetPointResponse;
import us.dalsano.chat.connection.response.GetTranslationTargetResponse;
import us.dalsano.chat.connection.response.ListCallTemplateResponse;
import us.dalsano.chat.connection.response.ListPointActionPacketVer3Response;
import us.dalsano.chat.connection.response.ListVibrateResponse;
import us.dalsano.chat.connection.response.SendVibrateResponse;
import us.dalsano.chat.customview.SingleClickListener;
import us.dalsano.chat.customview.SingleTapView;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.entity.TemplateItem;
import us.dalsano.chat.entity.VibrateItem;
import us.dalsano.chat.newcall.base.BaseCallWithUserInfoActivity;
import us.dalsano.chat.newcall.dialog.LeaveCallDialogFragment;
import us.dalsano.chat.newcall.service.CallService;
import us.dalsano.chat.ui.customeview.AlertDialog;
import us.dalsano.chat.ui.customeview.CountDownCircleView;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.customeview.FABMenuInCall;
import us.dalsano.chat.ui.point.BuyPointDialogActivity;
import us.dalsano.chat.util.AnimationUtils;
import us.dalsano.chat.util.DialogUtils;
import us.dalsano.chat.util.EmojiUtils;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.KeyboardHeightProvider;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.PermissionGrant;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

public class InVideoCallActivity extends BaseCallWithUserInfoActivity
        implements View.OnClickListener, VoIPStateChangeListener, VoIPViewSource, ResponseReceiver,
        IOnTouchHideViewListener, ChatManager.IShowDialog, KeyboardHeightProvider.KeyboardObserver,
        CountDownCheckPointHelper.ICountDownListener, LeaveCallDialogFragment.LeaveCallListener,
        VibrateAdapter.OnItemClickListener, TemplateAdapter.OnItemClickListener {

    /**
     * Loader ids key each server request. parseResponse and receiveResponse switch on the same
     * values, so a new request type needs a case in both or its response falls through to the base
     * parser and default branch.
     */
    public static final int LOADER_ID_CHANGE_CAMERA_STATUS = 100;
    public static final int LOADER_LIST_GIFTS = 101;
    /**
     * Request code for the buy-point activity started by showBuyPointsDialog; onActivityResult
     * re-checks the call only when this code returns with result 1012.
     */
    public static final int REQUEST_DIALOG_NOTI_CODE = 1011;
    private static final int LOADER_ID_CHECK_CALL_VIDEO = 2;
    private static final int LOADER_GET_TRANSLATION_TARGET = 40;
    private static final int LOADER_ID_LIST_ACTION_POINT_PACKAGE = 8686;
    public static final int LOADER_GET_POINT = 103;
    public static final int LOADER_ID_BASIC_USER_INFO = 1102;
    public static final int LOADER_LIST_VIBRATE = 1103;
    public static final int LOADER_SEND_VIBRATE = 1104;
    public static final int LOADER_LIST_TEMPLATE = 1105;
    /**
     * Values held in numberClick. handleTouchRemote walks 0 → 1 → 2 → 3 → 0, while
     * handleTouchLocal treats 2 and 3 alike through its default case and goes 0 → 1 → 2 → 0.
     */
    private static final int TAP_STEP_HIDE_CHAT = 0;
    private static final int TAP_STEP_HIDE_CONTROL = 1;
    private static final int TAP_STEP_HIDE_LOCAL_PREVIEW = 2;
    private static final int TAP_STEP_SHOW_DEFAULT = 3;
    /**
     * Filled with id and name from the intent in onCreate and later with avatar URL and name from
     * the basic-info response; the same object is handed to the chat list and gift fragments in
     * initChat.
     */
    private final CallUserInfo callUserInfo = new CallUserInfo();
    /**
     * Replaced from user preferences in onCreate before initChat passes it to the message list
     * fragment.
     */
    private boolean autoTranslateEnabled = true;
    FrameLayout layoutLocalVideo;
    FrameLayout layoutRemoteVideo;
    FrameLayout layoutAvatar;
    private Context mContext;
    /**
     * Current camera state; the video fab flips it through toggleSettingVideoLocal, and both
     * onCreate branches start it as true.
     */
    private boolean isEnableLocalVideo;
    private boolean isEnableAudio = true;
    /**
     * True while the remote video fills the large layout and the local one sits in the small
     * preview; swapVideoView flips it, and handleTouch uses it to pick the tap cycle.
     */
    private boolean isFocusRemoteVideo = true;
    /**
     * Set by hideLocalView when the preview is moved off screen; cleared only after
     * updatePositionView puts it back at the saved corner.
     */
    private boolean isHideLocalView = false;
    /**
     * True when the stored user type is 0; performers get the regulation banner and manual, others
     * get the point countdown and gift button.
     */
    private boolean isPerformer;
    private SurfaceView localVideoView;
    private SurfaceView remoteVideoView;
    private FABMenuInCall fabMenuInCall;
    private ImageView ivFriendAvatar;
    private ImageView btnAddPoint;
    private View vConfirmEndCall;
    private View layoutControlBottom;
    private View layoutEndCall;
    private View touchView;
    private View btnEndCall;
    private TextView tvName;
    private TextView tvCallDuration;
    private String sessionId;
    /**
     * Fed every touch on the local preview by OnTouchCaptureView; when it reports a handled
     * gesture the two video views are swapped.
     */
    private GestureDetector gestureDetector = new GestureDetector(BaseApp.get(), new SingleTapView());
    /**
     * Position in the tap cycle, one of the TAP_STEP_* values; isDefaultUiState treats
     * TAP_STEP_HIDE_CHAT as the untouched state.
     */
    private int numberClick = 0;
    /**
     * Preview size and margin in pixels, read from dimensions in onCreate and used by
     * updatePositionView to compute the right and bottom corner positions.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    private int previewMargin = 0;
    /**
     * Seconds counted since the last check-call response; performUpdateDuration increments it per
     * tick and compares it with the stored time to show the purchase prompt.
     */
    private int myLocalCounting = 0;
    private View btnGift;
    private ImageView imgGiftAnimation;
    private KeyboardHeightProvider keyboardHeightProvider;
    private View boxHeight;
    private CountDownCheckPointHelper countDownCheckPointHelper;
    private View placeholderGift;
    private InCallGiftFragment giftFragment;
    private View placeholderChatList;
    private InCallMessageListFragment messageListFragment;
    private InCallMessageEditorDialog inCallChatEditor;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Tracks onResume/onPause so onFinish knows whether a dialog can be shown now.
     */
    private boolean isScreenResumed = false;

    /**
     * Set when the point countdown ends while paused; onResume then shows the remaining-minute
     * dialog and clears it.
     */
    private boolean isTickFinish = false;

    // Vibrate
    private RecyclerView vibrateRecyclerView;
    private View frameVibrate;
    private View polygonVibrate;
    private ToggleButton btnVibrate;
    private VibrateAdapter vibrateAdapter;
    /**
     * Item chosen in the vibrate list, kept until the send response arrives so its duration can
     * start the vibration; cleared after use.
     */
    private VibrateItem currentVibrateItem;
    private CountDownCircleView vibrateCountDownView;
    private CallVibrationManager vibrationManager;

    // Template
    private RecyclerView templateRecyclerView;
    private ToggleButton btnTemplate;
    private TemplateAdapter templateAdapter;
    private View frameTemplate;
    private View polygonTemplate;
    private ViewPager manualViewPager;
    /**
     * On screen on or off, restarts vibration for the seconds left on the countdown view.
     * ACTION_USER_PRESENT is registered too but the action check lets it pass without effect.
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                // Zero or less remaining means no vibration is running, so nothing is restarted.
                if (vibrateCountDownView.getRemainSeconds() > 0){
                    vibrationManager.stop();
                    vibrationManager.vibrate(vibrateCountDownView.getRemainSeconds());
                }
            }
        }
    };
    /**
     * Subscription of the one-second duration ticker; disposed before a restart and in onDestroy
     * so only one ticker updates the label.
     */
    private Disposable durationDisposable;
    /**
     * Latest ticker value in seconds, including time elapsed before this screen started; passed to
     * the countdown helper as the call duration.
     */
    private long durationCountDown;
    /**
     * Time of the last buy-point activity launch; both buy-point entry points skip a request that
     * comes within 500 ms of it.
     */
    private long mLastClickBuyPoint = 0;
    /**
     * False between hideControl and showControl; the animation listener and isDefaultUiState read
     * it.
     */
    private boolean mShowControl = true;

    /**
     * Shows the point button and restores the local preview once the controls are shown again.
     */
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // no need
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // hideControl attaches this listener as well, so returning here keeps a hide animation
            // from bringing the point button and preview back.
            if (!mShowControl) {
                return;
            }
            btnAddPoint.setVisibility(View.VISIBLE);
            if (isHideLocalView) {
                updatePositionView(layoutLocalVideo);
                isHideLocalView = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // no need
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a service, start the screen.
     * KEY_IS_IN_CALL and KEY_CALL_ACTION are not set here, so onCreate sees isInCall false and
     * action -1, and asks for permissions without answering.
     */
    public static void startActivity(Context context, String userId, String userName) {
        Intent starter = new Intent(context, InVideoCallActivity.class);
        starter.putExtra("KEY_USER_ID", userId);
        starter.putExtra("KEY_USER_NAME", userName);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdjustSdk.trackConnectedVideoCall();
        // FLAG_SECURE keeps the call window out of screenshots and screen recording.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        vibrationManager = new CallVibrationManager.CallVibrationManagerImpl(this);
        Intent intent = getIntent();
        // userId, userName and isInCall are fields of the base class and are set before
        // super.onCreate runs.
        if (intent != null) {
            userId = getIntent().getStringExtra("KEY_USER_ID");
            userName = getIntent().getStringExtra("KEY_USER_NAME");
            isInCall = getIntent().getBooleanExtra("KEY_IS_IN_CALL", false);
            callUserInfo.setUserId(userId);
            callUserInfo.setUserName(userName);
        }
        autoTranslateEnabled = UserPreferences.getInstance().isAutoTranslateChatCall();
        boolean isAnswerCall = false;
        if (null != intent) {
            // -1 is the default when the extra is absent; only CallService.ANSWER_CALL makes the
            // permission callback answer the call.
            int callAction = getIntent().getIntExtra("KEY_CALL_ACTION", -1);
            isAnswerCall = callAction == CallService.ANSWER_CALL;
        }
        super.onCreate(savedInstanceState);
        // From Android 8.1 the activity itself asks to show over the lock screen and turn the
        // screen on; older versions go through initWindow(true), which onDestroy reverses with
        // initWindow(false).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(this, null);
            }

        } else {
            initWindow(true);
        }

        setContentView(R.layout.activity_in_video_call);

        // The window is not resized for the keyboard; KeyboardHeightProvider reports the height
        // instead and onHeightChanged lifts boxHeight by hand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // findView must run first: the listeners and setup below use the fields it assigns.
        findView();
        findViewById(R.id.btnEndCall).setOnClickListener(this);
        keyboardHeightProvider = new KeyboardHeightProvider(this);
        keyboardHeightProvider.addKeyboardObserver(this);
        isPerformer = UserPreferences.getInstance().getUserType() == 0;
        currentCallType = CallType.VIDEO;
        currentCallUserId = userId;
        // An existing call already has its media set up, so permissions, publisher creation and
        // answering are only done for a new one.
        if (!isInCall) {
            prepareAnswerCall(isAnswerCall);
        }

        // Asks the server for call details only when the local user is the callee.
        checkCall();

        btnGift.setOnClickListener(this);

        fabMenuInCall.setOnFabActionListener(new FABMenuInCall.OnFabActionListener() {
            @Override
            public void onMainClicked() {
                closeAllMenuPopup(R.id.fab_menu_in_call);
            }

            @Override
            public void onCameraClicked() {
                // Swapping cameras is ignored while the local camera is off.
                if (!isEnableLocalVideo) {
                    return;
                }
                VoIPEngine.getInstance().swapCamera();
            }

            @Override
            public void onVideoClicked(boolean checked) {
                toggleSettingVideoLocal();
            }

            @Override
            public void onVoiceClicked(boolean checked) {
                // Flips the stored flag, mutes the engine when audio ends up disabled and mirrors
                // the state on the fab.
                isEnableAudio = !isEnableAudio;
                VoIPEngine.getInstance().muteAudio(!isEnableAudio);
                fabMenuInCall.getFabVoice().setChecked(isEnableAudio);
            }
        });

        btnAddPoint.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View v) {
                showPopupBuyPoint();
            }
        });

        // Preview size and margin are read once here; updatePositionView computes corner
        // coordinates from them.
        previewWidth = getResources().getDimensionPixelSize(R.dimen.preview_video_call_width);
        previewHeight = getResources().getDimensionPixelSize(R.dimen.preview_video_call_height);
        previewMargin = getResources().getDimensionPixelSize(R.dimen.voip_padding);

        touchView.setOnClickListener(v -> handleTouch());
        // The ticker starts right away; prepareAnswerCall restarts it after permissions are
        // granted, and startDurationCount disposes the earlier one.
        startDurationCount();
        layoutLocalVideo.setOnTouchListener(new InVideoCallActivity.OnTouchCaptureView());
        layoutLocalVideo.setVisibility(View.VISIBLE);
        // Gravity can only be set on FrameLayout parameters, so other layout parameter types keep
        // their gravity.
        if (layoutLocalVideo.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            setGravityPreviewView(((FrameLayout.LayoutParams) layoutLocalVideo.getLayoutParams()));
        }
        // Takes the engine's current audio state instead of assuming unmuted, so the voice fab
        // matches it.
        isEnableAudio = VoIPEngine.getInstance().isLocalAudioEnable();
        fabMenuInCall.getFabVoice().setChecked(isEnableAudio);
        sessionId = VoIPEngine.getInstance().getSessionId();
        VoIPEngine.getInstance().addVoIPStateChangeListener(this);
        VoIPEngine.getInstance().setVoIPViewSource(this);
        // Speaker output is switched on only when the audio library reports an audio device.
        if(AudioDeviceManager.getAudioDevice() != null){
            VoIPEngine.getInstance().enableSpeaker(true);
        }

        // Both branches turn the local camera on; they differ in what extra UI is prepared.
        if (isPerformer) {
            isEnableLocalVideo = true;
            handleHideRegulation();
            // Khoi tao Manual
            initManual();
        } else {
            isEnableLocalVideo = true;
            setUpDialogRemainingPoint();
        }
        // Pushes the initial camera state to the engine, the fab, the preview, and the server
        // through the camera-status request.
        checkEnableLocalVideo(isEnableLocalVideo);
        // This register will unregister in onDestroy
        registerLockScreenBroadcast();
        registerReceiveMessage();
        initChat();
        requestGetPointPackages();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utility.hideSoftKeyboard(this);
        // The engine is resumed and paused with visibility (onStart/onStop) rather than with
        // focus.
        if (VoIPEngine.getInstance() != null) {
            VoIPEngine.getInstance().resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keyboardHeightProvider.onResume();
        isScreenResumed = true;
        // Shows a remaining-minute dialog that onFinish deferred while the screen was paused.
        if (isTickFinish) {
            isTickFinish = false;
            DialogUtils.getInstance().showDialogRemainingOneMinute(this, dialog -> showPopupBuyPoint());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        keyboardHeightProvider.onPause();
        isScreenResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (VoIPEngine.getInstance() != null) {
            VoIPEngine.getInstance().pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; inCallChatEditor was created in initChat during onCreate.
        inCallChatEditor.updateTranslationTarget();
        // Clears the base-class markers of the active call that onCreate set.
        currentCallType = null;
        currentCallUserId = null;
        initWindow(false);
        FirebaseAnalyticsCount.trackVideoCallSuccess();

        keyboardHeightProvider.removeKeyboardObserver(this);
        // The countdown helper exists only for non-performers, hence the null check.
        if (countDownCheckPointHelper != null) {
            countDownCheckPointHelper.cancelCountDown();
        }
        if (durationDisposable != null) {
            durationDisposable.dispose();
        }
        // Stops callbacks and view delivery to this screen, then ends the session with the id read
        // in onCreate unless the engine already reports the call ended.
        if (VoIPEngine.getInstance() != null) {
            VoIPEngine.getInstance().removeVoIPStateChangeListener(this);
            VoIPEngine.getInstance().removeVoIPViewSource();
            if (!VoIPEngine.getInstance().isCallEnded()) {
                VoIPEngine.getInstance().endCall(sessionId);
            }
        }

        // Removes the SurfaceViews from both containers.
        layoutLocalVideo.removeAllViews();
        layoutRemoteVideo.removeAllViews();
        dismissBuyPoint();
        // Pairs with registerLockScreenBroadcast in onCreate; the local receiver is released by
        // unregisterReceiveMessage.
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiveMessage();
        vibrationManager.stop();
    }

    /**
     * Both permissions must be granted; if either is denied nothing follows, so no publisher is
     * created and the call is not answered.
     */
    private void prepareAnswerCall(final boolean isAnswerCall) {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        super.onPermissionsChecked(multiplePermissionsReport);
                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            VoIPEngine.getInstance().createPublisher();
                            if (isAnswerCall) {
                                answerCall();
                            }
                            startDurationCount();
                        }
                    }
                })
                .check();
    }

    /**
     * Removing the extra means a later read of this intent no longer carries the answer action.
     */
    private void answerCall() {
        Intent intent = getIntent();
        VoIPEngine.getInstance().answerCall();
        if (intent != null) {
            intent.removeExtra("KEY_CALL_ACTION");
        }
    }

    /**
     * Builds the call permission list, adding Bluetooth connect from Android 12, and hands the
     * array to PermissionGrant.verify with request code 3.
     */
    private void requestCallPermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionList.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        String[] requestPermission = new String[0];

        PermissionGrant.verify(this, permissionList.toArray(requestPermission), 3);
    }

    /**
     * Compares the stored local id with the engine's callee id; a caller skips the request here
     * and reaches it only through checkCallAfterBuy.
     */
    private void checkCall() {
        if (UserPreferences.getInstance().getUserId().equals(VoIPEngine.getInstance().getCalleeId())) {
            // Passed as friendId = callee and userId = caller; requestCallInfo places them into
            // the request in that order.
            requestCallInfo(VoIPEngine.getInstance().getCalleeId(), VoIPEngine.getInstance().getCallerId());
        }
    }

    private void findView() {
        layoutLocalVideo = findViewById(R.id.layoutLocalVideo);
        boxHeight = findViewById(R.id.boxHeight);
        layoutRemoteVideo = findViewById(R.id.layoutRemoteVideo);
        layoutAvatar = findViewById(R.id.layoutAvatar);
        ivFriendAvatar = findViewById(R.id.ivFriendAvatar);
        vConfirmEndCall = findViewById(R.id.tv_confirm_end);
        layoutEndCall = findViewById(R.id.layoutEndCall);
        layoutControlBottom = findViewById(R.id.layoutControlBottom);
        fabMenuInCall = findViewById(R.id.fab_menu_in_call);
        btnEndCall = findViewById(R.id.btnEndCall);
        btnAddPoint = findViewById(R.id.btnPoint);
        touchView = findViewById(R.id.touch);
        tvName = findViewById(R.id.tvName);
        tvCallDuration = findViewById(R.id.tvCallDuration);
        btnGift = findViewById(R.id.btn_incall_gift);
        imgGiftAnimation = findViewById(R.id.img_gift_animation);

        // Khoi tao vibrate
        btnVibrate = findViewById(R.id.vibrate);
        vibrateCountDownView = findViewById(R.id.cd_vibrate);
        polygonVibrate = findViewById(R.id.img_polygon_vibrate);
        vibrateRecyclerView = findViewById(R.id.rcv_vibrate);
        frameVibrate = findViewById(R.id.frameVibrate);

        // Khoi tao template
        btnTemplate = findViewById(R.id.template);
        polygonTemplate = findViewById(R.id.img_polygon_template);
        templateRecyclerView = findViewById(R.id.rcv_template);
        frameTemplate = findViewById(R.id.frameTemplate);

        // Set layout managers for the vibrate and template lists
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        LinearLayoutManager templateLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        vibrateRecyclerView.setLayoutManager(linearLayoutManager);
        templateRecyclerView.setLayoutManager(templateLayoutManager);

        // Khoi tao adapter cho rcv
        vibrateAdapter = new VibrateAdapter(new ArrayList<>(), this);
        vibrateRecyclerView.setAdapter(vibrateAdapter);
        templateAdapter = new TemplateAdapter(new ArrayList<>(), this);
        templateRecyclerView.setAdapter(templateAdapter);

        // Taps on the video control area run the same tap cycle as the touch overlay.
        findViewById(R.id.layoutVideoControl).setOnClickListener(v -> handleTouch());
        btnVibrate.setOnClickListener(this);
        btnTemplate.setOnClickListener(this);
    }

    /**
     * Reloads stored points, then either starts the countdown helper or, when the helper says not
     * to, shows the remaining-minute dialog immediately.
     */
    private void setUpDialogRemainingPoint() {
        countDownCheckPointHelper = new CountDownCheckPointHelper();
        countDownCheckPointHelper.setCountDownListener(this);
        CountDownCheckPointHelper.loadPoints();
        if (countDownCheckPointHelper.isShow()) {
            countDownCheckPointHelper.startCountDown(false);
        } else {
            DialogUtils.getInstance().showDialogRemainingOneMinute(this, dialog -> showPopupBuyPoint());
        }
    }

    private void requestGetPoint() {
        restartRequestServer(LOADER_GET_POINT, new GetPointRequest());
    }

    /**
     * Places the message list in its container, creates the editor and gift fragments with the
     * list as their target (request codes 0 and 1), hides the gift panel until asked for, and
     * requests the gift list.
     */
    public void initChat() {
        findViewById(R.id.btn_incall_chat).setOnClickListener(this);
        placeholderGift = findViewById(R.id.placeholder_gift);
        placeholderGift.setVisibility(View.GONE);
        placeholderChatList = findViewById(R.id.placeholder_chat_list);
        Log.d("BaseFragmentActivity", "initChat: " + callUserInfo.getCallerName());
        Log.d("BaseFragmentActivity", "initChat: " + callUserInfo.getUserName());
        messageListFragment = InCallMessageListFragment.newInstance(callUserInfo, autoTranslateEnabled);
        messageListFragment.setOnTouchHideViewListener(this);
        // The chat editor is a dialog shown later from onClick; only the list and gift fragments
        // are committed here.
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder_chat_list, messageListFragment)
                .commit();
        inCallChatEditor = new InCallMessageEditorDialog();
        inCallChatEditor.setTargetFragment(messageListFragment, 0);
        giftFragment = InCallGiftFragment.newInstance(null, callUserInfo);
        giftFragment.setTargetFragment(messageListFragment, 1);
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder_gift, giftFragment).commit();
        if (isPerformer) {
            btnGift.setVisibility(View.GONE);
        }
        // Posted so the end-call layout's height is read after layout, when it is no longer zero.
        layoutEndCall.post(() -> messageListFragment.setHeightLayoutBottom(layoutEndCall.getHeight()));
        requestListGift();
    }

    private void requestListGift() {
        requestServer(LOADER_LIST_GIFTS, new GetInCallGiftsRequest());
    }

    /**
     * An empty gift id is ignored. The update time is appended as a query, so each time value
     * gives a distinct URL; the animation plays once when loaded and then hides.
     */
    public void showGiftAnimation(String giftId, long updatedTime) {
        if (TextUtils.isEmpty(giftId)) return;
        try {
            ImageRequest imageRequest = new ImageRequest(UserPreferences.getInstance().getToken(), giftId, 9);
            ApngAnimator mPlayer = new ApngAnimator(this, imgGiftAnimation);
            mPlayer.setLoop(false);
            mPlayer.setAutoPlay(false);
            mPlayer.setOnLoadedListener(mPlayer::playAndHide);
            // A URL that cannot be parsed is only logged; no animation is shown.
            mPlayer.loadUrl(new URL(imageRequest.toURL() + "?updateTime=" + updatedTime));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void showChatList() {
        // Chat comes back only in the untouched UI state, so a tap-hidden list stays hidden.
        if (isDefaultUiState()) {
            placeholderChatList.setVisibility(View.VISIBLE);
        }
    }

    private boolean isDefaultUiState() {
        // True only at the first tap step, with controls shown and the preview in place.
        return numberClick == TAP_STEP_HIDE_CHAT && mShowControl && !isHideLocalView;
    }

    /**
     * Listens on the local broadcast manager for the chat command action and shows either the
     * remote video or the friend's avatar depending on which view is in focus.
     */
    private void registerReceiveMessage() {
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The emptiness and null checks guard equals against an intent without an action.
                if (!TextUtils.isEmpty(action) && action != null && action.equals("us.dalsano.chat.chat.cmd")) {
                    if (isFocusRemoteVideo) {
                        remoteVideoView.setVisibility(View.VISIBLE);
                        ivFriendAvatar.setVisibility(View.GONE);
                    } else {
                        remoteVideoView.setVisibility(View.GONE);
                        ivFriendAvatar.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("us.dalsano.chat.chat.cmd");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, intFilter);
    }

    /**
     * Registered as a system receiver because screen on/off broadcasts come from the platform, not
     * the local broadcast manager.
     */
    private void registerLockScreenBroadcast() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(lockScreenReceiver, intentFilter);
    }

    private void unregisterReceiveMessage() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
    }

    public void showBuyPointsDialog() {
        // Ignores a second request within 500 ms of the previous launch.
        if (System.currentTimeMillis() - mLastClickBuyPoint < 500) {
            return;
        }
        Intent intent = new Intent(this, BuyPointDialogActivity.class);
        intent.putExtra("param_action_type", 3);
        intent.putExtra("param_action_fullscreen", true);
        intent.putExtra("param_is_not_enough_point", false);
        startActivityForResult(intent, REQUEST_DIALOG_NOTI_CODE);
        mLastClickBuyPoint = System.currentTimeMillis();
    }

    /**
     * Sets up the manual pager and shows its button, which toggles the pager on each click.
     */
    private void initManual() {
        manualViewPager = findViewById(R.id.manualViewPager);
        ManualAdapter manualAdapter = new ManualAdapter();
        manualViewPager.setAdapter(manualAdapter);

        ImageView img = findViewById(R.id.btn_incall_manual);
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(view -> {
            checkManualIsShowing();
        });
    }

    /**
     * Shows the regulation image for user type 0 and hides it after 5 seconds.
     */
    private void handleHideRegulation() {
        ImageView regulation = findViewById(R.id.iv_regulation);
        regulation.setVisibility(UserPreferences.getInstance().getUserType() == 0 ? View.VISIBLE : View.GONE);
        Handler handler = new Handler();
        handler.postDelayed(() -> regulation.setVisibility(View.GONE), 5 * 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEndCall:
                // Ending goes through a confirmation dialog; this activity gets onLeave or onStay
                // back.
                LeaveCallDialogFragment leafCallInstance = LeaveCallDialogFragment.newInstance();
                leafCallInstance.show(getSupportFragmentManager(), "LeaveCallDialog");
                break;
            case R.id.btn_incall_chat:
                // Every menu button first closes the other menus, passing its own id so its own
                // state is left to the case below.
                closeAllMenuPopup(view.getId());
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                if (inCallChatEditor == null) {
                    return;
                }
                // The same button opens and closes the editor.
                if (inCallChatEditor.isAdded() && inCallChatEditor.isVisible()) {
                    inCallChatEditor.dismiss();
                } else {
                    // Arguments are rebuilt on each open, so the genders reflect the latest
                    // callUserInfo.
                    Bundle args = new Bundle();
                    args.putString("KEY_FRIEND_ID", userId);
                    int genderMy = UserPreferences.getInstance().getGender();
                    int genderOther = callUserInfo.getGender();
                    args.putInt("KEY_GENDER_MY", genderMy);
                    args.putInt("KEY_GENDER_OTHER", genderOther);
                    inCallChatEditor.setArguments(args);
                    inCallChatEditor.show(getSupportFragmentManager(), "InCallChatEditorDialog");
                }
                break;

            case R.id.btn_incall_gift:
                closeAllMenuPopup(view.getId());
                // Slides the gift panel in over 400 ms; once the animation time has passed the
                // message list is lifted by the panel height. The gift list is requested again on
                // every open.
                Animation animShowgift = android.view.animation.AnimationUtils.loadAnimation(this,
                        R.anim.slide_in_from_bottom);
                animShowgift.setDuration(400);
                placeholderGift.setVisibility(View.VISIBLE);
                placeholderGift.startAnimation(animShowgift);
                new Handler().postDelayed(() -> {
                    if (null != messageListFragment) {
                        messageListFragment.adjustMessageListPosition(placeholderGift.getHeight());
                    }
                    placeholderGift.clearAnimation();
                }, animShowgift.getDuration());
                requestListGift();
                break;

            case R.id.layoutVideoControl:
                // Closes the gift panel and puts the message list back to sit above the bottom
                // bar.
                if (null != placeholderGift && placeholderGift.getVisibility() == View.VISIBLE) {
                    placeholderGift.setVisibility(View.GONE);
                }
                messageListFragment.adjustMessageListPosition(layoutEndCall.getHeight());
                break;
            case R.id.vibrate:
                closeAllMenuPopup(view.getId());
                // Shows or hides the vibrate list and its pointer to match the toggle state left
                // by the click.
                if (btnVibrate.isChecked()){
                    polygonVibrate.setVisibility(View.VISIBLE);
                    vibrateRecyclerView.setVisibility(View.VISIBLE);
                }else {
                    polygonVibrate.setVisibility(View.GONE);
                    vibrateRecyclerView.setVisibility(View.GONE);
                }
                break;
            case R.id.template:
                closeAllMenuPopup(view.getId());
                // Same as the vibrate case, for the template list.
                if (btnTemplate.isChecked()){
                    polygonTemplate.setVisibility(View.VISIBLE);
                    templateRecyclerView.setVisibility(View.VISIBLE);
                }else {
                    polygonTemplate.setVisibility(View.GONE);
                    templateRecyclerView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The purchase flag from this response is saved per user in handleGetPointPurchase.
     */
    private void requestGetPointPackages() {
        String token = UserPreferences.getInstance().getToken();
        restartRequestServer(LOADER_ID_LIST_ACTION_POINT_PACKAGE, new ListPointActionPacketVer3Request(token, 1, 9, "one.live.video.chat"));
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // A null response is dropped before its loader is destroyed.
        if (null == response) {
            return;
        }
        // The finished loader is destroyed by id before handling.
        getLoaderManager().destroyLoader(loader.getId());
        // Non-zero codes go to the error dialog, except for sending a vibration, whose handler
        // deals with codes 70 and 406 itself.
        if (response.getCode() == 0 || loader.getId() == LOADER_SEND_VIBRATE) {
            switch (loader.getId()) {
                case LOADER_ID_CHECK_CALL_VIDEO:
                    handleCheckCall((CheckCallV2Response) response);
                    break;
                case LOADER_LIST_GIFTS:
                    if (response instanceof GetInCallGiftsResponse) {
                        giftFragment.resetList(((GetInCallGiftsResponse) response).getGiftList());
                    }
                    break;
                case LOADER_ID_CHANGE_CAMERA_STATUS:
                    if (response instanceof ChangeCameraStatusResponse && countDownCheckPointHelper != null) {
                        LogUtils.d("response", "response VideoCallFragment " + response.getCode());
                        CountDownCheckPointHelper.loadPoints();
                        countDownCheckPointHelper.setDuration(durationCountDown);
                        LogUtils.d("COUNTDOWN", "duration: " + durationCountDown);
                        LogUtils.d("COUNTDOWN", "duration còn lại: " + countDownCheckPointHelper.getSecondsDuration());
                        // The countdown is reset only after 20 seconds of call time. Turning the
                        // camera off at second 15 only reloads points and sets the duration; at
                        // second 30 it also resets with the returned point balance and the
                        // per-minute price.
                        if (durationCountDown > 20) {
                            countDownCheckPointHelper.resetCountDown(
                                    ((ChangeCameraStatusResponse) response).getCurrent_point(),
                                    Preferences.getInstance().getPointInAMinute(), isEnableLocalVideo);
                        }
                    }
                    break;
                // Requested once by the ticker at second 21; a successful reply resets the
                // remaining-point countdown.
                case LOADER_GET_POINT:
                    if (response instanceof GetPointResponse) {
                        resetCountDownShowDialogRemaining();
                    }
                    break;
                case LOADER_GET_TRANSLATION_TARGET:
                    inCallChatEditor.handleGetTranslationTarget((GetTranslationTargetResponse) response);
                    break;
                case LOADER_ID_LIST_ACTION_POINT_PACKAGE:
                    handleGetPointPurchase((ListPointActionPacketVer3Response) response);
                    break;
                // No case in parseResponse builds this type; the base class parser handles it
                // through the default branch.
                case LOADER_ID_BASIC_USER_INFO:
                    handleBasicInfoResponse((GetBasicInfoResponse) response);
                    break;
                case LOADER_LIST_VIBRATE:
                    handleListVibrateResponse((ListVibrateResponse) response);
                    break;
                case LOADER_LIST_TEMPLATE:
                    handleListTemplateResponse((ListCallTemplateResponse) response);
                    break;
                case LOADER_SEND_VIBRATE:
                    handleSendVibrateResponse((SendVibrateResponse) response);
                    break;
                default:
                    break;
            }
        } else {
            ErrorApiDialog.showAlert(this, R.string.common_error, response.getCode());
        }
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData responseData, int requestID) {
        switch (loaderID) {
            case LOADER_ID_CHECK_CALL_VIDEO:
                return new CheckCallV2Response(responseData);
            case LOADER_LIST_GIFTS:
                return new GetInCallGiftsResponse(responseData);
            case LOADER_ID_CHANGE_CAMERA_STATUS:
                return new ChangeCameraStatusResponse(responseData);
            case LOADER_GET_POINT:
                return new GetPointResponse(responseData);
            case LOADER_GET_TRANSLATION_TARGET:
                return new GetTranslationTargetResponse(responseData);
            case LOADER_ID_LIST_ACTION_POINT_PACKAGE:
                return new ListPointActionPacketVer3Response(responseData);
            case LOADER_LIST_VIBRATE:
                return new ListVibrateResponse(responseData);
            case LOADER_SEND_VIBRATE:
                return new SendVibrateResponse(responseData);
            case LOADER_LIST_TEMPLATE:
                return new ListCallTemplateResponse(responseData);
            default:
                return super.parseResponse(loaderID, responseData, requestID);
        }
    }

    @Override
    public void startRequest(int loaderID) {

    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    private void handleGetPointPurchase(ListPointActionPacketVer3Response response) {
        // Stores, under the current user id, whether the user has purchased.
        UserPreferences.getInstance().savePurchased(UserPreferences.getInstance().getUserId(), response.hasPurchase());
    }

    /**
     * User type 0 gets an alert showing the chat price and the current balance; other users get
     * the buy-point dialog with type 1.
     */
    @Override
    public void showNotEnoughPoint(int point) {
        if (UserPreferences.getInstance().getUserType() == 0) {
            AlertDialog.showAlert(this, getResources().getString(R.string.not_enough_point_title), getResources().getString(R.string.dialog_not_enough_point_chat_female, Preferences.getInstance().getChatPoint(), UserPreferences.getInstance().getNumberPoint()));
        } else {
            BuyPointDialogActivity.newInstance(this, 1);
        }
    }

    @Override
    public void onTouchHideView() {
        placeholderGift.setVisibility(View.GONE);
        messageListFragment.adjustMessageListPosition(layoutEndCall.getHeight());
    }

    @Override
    public void onHeightChanged(int height) {
        LogUtils.d("KEYBOARD HEIGHT", "height: " + height);
        Handler mHandler = new Handler();
        mHandler.postDelayed(() -> {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) boxHeight.getLayoutParams();
            layoutParams.bottomMargin = height;
            boxHeight.setLayoutParams(layoutParams);
        }, 200);
    }

    public void requestTranslationTarget() {
        String token = UserPreferences.getInstance().getToken();
        // The local userId shadows the field; the request gets the local user id and this.userId,
        // the other party.
        String userId = UserPreferences.getInstance().getUserId();
        restartRequestServer(LOADER_GET_TRANSLATION_TARGET, new GetTranslationTargetRequest(token, userId, this.userId));
    }

    @Override
    public void onLeave() {
        if (VoIPEngine.getInstance() != null) {
            currentCallType = null;
            currentCallUserId = null;
            VoIPEngine.getInstance().endCall();
        }
    }

    @Override
    public void onStay() {
    }

    private void checkManualIsShowing() {
        if (manualViewPager.getVisibility() == View.VISIBLE) {
            manualViewPager.setVisibility(View.GONE);
        } else {
            manualViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes every popup menu except the one with the given id; null does nothing. A value such as
     * 1, which matches none of the three menu ids, closes all of them.
     */
    private void closeAllMenuPopup(Integer exceptMenuId) {
        if (exceptMenuId == null){
            return;
        }
        if (exceptMenuId != R.id.vibrate){
            btnVibrate.setChecked(false);
            vibrateRecyclerView.setVisibility(View.GONE);
            polygonVibrate.setVisibility(View.GONE);
        }
        if (exceptMenuId != R.id.template){
            btnTemplate.setChecked(false);
            templateRecyclerView.setVisibility(View.GONE);
            polygonTemplate.setVisibility(View.GONE);
        }
        if (exceptMenuId != R.id.fab_menu_in_call){
            fabMenuInCall.forceCloseMenu();
        }
    }

    private void toggleSettingVideoLocal() {
        isEnableLocalVideo = !isEnableLocalVideo;
        checkEnableLocalVideo(isEnableLocalVideo);
    }

    /**
     * Applies a camera state in one place: engine, fab check, preview visibility, a camera-status
     * request to the server and the switch-camera button.
     */
    public void checkEnableLocalVideo(boolean enable) {
        VoIPEngine.getInstance().enableCamera(enable);
        fabMenuInCall.getFabVideo().setChecked(enable);
        if (localVideoView != null) {
            if (enable) {
                localVideoView.setVisibility(View.VISIBLE);
            } else {
                localVideoView.setVisibility(View.GONE);
            }
        }
        changeVideoViewStatus();
        syncSwitchCameraButton();
    }

    private void syncSwitchCameraButton() {
        // Switching cameras is offered only with the camera on and more than one camera on the
        // device.
        boolean enable = this.isEnableLocalVideo && Camera.getNumberOfCameras() > 1;
        fabMenuInCall.getFabCamera().setEnabled(enable);
    }

    private void handleTouch() {
        // Uses the four-step cycle when the remote video is in focus, otherwise the three-step
        // one.
        if (isFocusRemoteVideo) {
            handleTouchRemote();
        } else {
            handleTouchLocal();
        }
    }

    /**
     * Each tap moves one step: hide chat, hide controls, then hide the preview if it is showing,
     * otherwise restore everything. A fourth tap after hiding the preview restores the default
     * view.
     */
    private void handleTouchRemote() {
        switch (numberClick) {
            case TAP_STEP_HIDE_CHAT:
                hideChatList();
                numberClick = TAP_STEP_HIDE_CONTROL;
                break;
            case TAP_STEP_HIDE_CONTROL:
                hideControl();
                numberClick = TAP_STEP_HIDE_LOCAL_PREVIEW;
                break;
            case TAP_STEP_HIDE_LOCAL_PREVIEW:
                if (isLocalPreviewShowing()) {
                    hideLocalView();
                    numberClick = TAP_STEP_SHOW_DEFAULT;
                } else {
                    showDefaultView();
                    numberClick = TAP_STEP_HIDE_CHAT;
                }
                break;
            default:
                showDefaultView();
                numberClick = TAP_STEP_HIDE_CHAT;
                break;
        }
    }

    /**
     * Requires the preview not moved off screen, the camera enabled and both the container and the
     * local SurfaceView visible.
     */
    private boolean isLocalPreviewShowing() {
        return !isHideLocalView && isEnableLocalVideo && localVideoView != null &&
                layoutLocalVideo.getVisibility() == View.VISIBLE && localVideoView.getVisibility() == View.VISIBLE;
    }

    /**
     * With local video in focus the small container holds the remote video, so the cycle has no
     * preview-hiding step and the third tap restores everything.
     */
    private void handleTouchLocal() {
        switch (numberClick) {
            case TAP_STEP_HIDE_CHAT:
                hideChatList();
                numberClick = TAP_STEP_HIDE_CONTROL;
                break;
            case TAP_STEP_HIDE_CONTROL:
                hideControl();
                numberClick = TAP_STEP_HIDE_LOCAL_PREVIEW;
                break;
            default:
                showDefaultView();
                numberClick = TAP_STEP_HIDE_CHAT;
                break;
        }
    }

    private void hideChatList() {
        if (null != placeholderChatList) {
            placeholderChatList.setVisibility(View.GONE);
        }
    }

    /**
     * Restores controls, the preview at its saved corner and the chat list, each only if it was
     * hidden.
     */
    private void showDefaultView() {
        if (!mShowControl) {
            showControl();
        }
        if (isHideLocalView) {
            updatePositionView(layoutLocalVideo);
            isHideLocalView = false;
        }
        if (placeholderChatList != null) {
            placeholderChatList.setVisibility(View.VISIBLE);
        }
    }

    private void hideControl() {
        // Cleared before the animation starts so animationListener's onAnimationEnd returns early
        // for this hide.
        mShowControl = false;
        closeAllMenuPopup(1);
        if (placeholderGift != null) {
            placeholderGift.setVisibility(View.GONE);

        }
        if (null != layoutControlBottom) {
            layoutControlBottom.setVisibility(View.INVISIBLE);
        }

        if (null != btnEndCall) {
            btnEndCall.setVisibility(View.INVISIBLE);
        }
        // Slides the end-call layout down by its own height.
        Animation animation = AnimationUtils.animationSlide(1, layoutEndCall.getHeight(), false);
        animation.setAnimationListener(animationListener);
        layoutEndCall.startAnimation(animation);

        Animation topAnimation = AnimationUtils.animationSlide(-1, layoutEndCall.getHeight(), false);
        topAnimation.setAnimationListener(animationListener);

        if (manualViewPager != null) {
            manualViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Clears translation and layout offsets so the absolute x and y set next start from zero.
     */
    private void refreshPositionView(View view) {
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setTop(0);
        view.setLeft(0);
        view.requestLayout();
        view.invalidate();
    }

    /**
     * Places the view at the saved corner. On a 1080 by 1920 screen with margin 16 and a 300 by
     * 400 preview, bottomY = 1920 − 32 − 400 = 1488 and leftX = 1080 − 32 − 300 = 748, so
     * BOTTOM_RIGHT puts it at (748, 1488). Any other saved value uses the top-left (0, 0).
     */
    private void updatePositionView(View view) {
        refreshPositionView(view);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int bottomY = dm.heightPixels - previewMargin * 2 - previewHeight;
        int leftX = dm.widthPixels - previewMargin * 2 - previewWidth;
        int location = UserPreferences.getInstance().getVideoLocation();
        if (location == UserPreferences.TOP_RIGHT) {
            setPositionView(view, 0, leftX);
        } else if (location == UserPreferences.BOTTOM_RIGHT) {
            setPositionView(view, bottomY, leftX);
        } else if (location == UserPreferences.BOTTOM_LEFT) {
            setPositionView(view, bottomY, 0);
        } else {
            setPositionView(view, 0, 0);
        }
    }

    private void showControl() {
        mShowControl = true;
        if (null != layoutControlBottom) {
            layoutControlBottom.setVisibility(View.VISIBLE);
        }

        if (null != btnEndCall) {
            btnEndCall.setVisibility(View.VISIBLE);
        }

        Animation animation = AnimationUtils.animationSlide(1, layoutEndCall.getHeight(), true);
        animation.setAnimationListener(animationListener);
        layoutEndCall.startAnimation(animation);

        Animation topAnimation = AnimationUtils.animationSlide(-1, layoutEndCall.getHeight(), true);
        topAnimation.setAnimationListener(animationListener);
    }

    /**
     * Moves the preview fully off the top-left corner. With a 300 by 400 preview and padding 16,
     * margin is -16, so top = -416 and left = -316.
     */
    private void hideLocalView() {
        int width = getResources().getDimensionPixelSize(R.dimen.preview_video_call_width);
        int height = getResources().getDimensionPixelSize(R.dimen.preview_video_call_height);
        int margin = -getResources().getDimensionPixelSize(R.dimen.voip_padding);
        setPositionView(layoutLocalVideo, margin - height, margin - width);
        isHideLocalView = true;
    }

    /**
     * Cancels any running animation, such as a drag snap, then moves the view instantly since the
     * duration is zero.
     */
    private void setPositionView(View view, int top, int left) {
        view.animate().cancel();
        view.animate()
                .x(left)
                .y(top)
                .setDuration(0)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /**
     * Maps the saved corner to gravity; values other than the three named ones become top-start.
     */
    private void setGravityPreviewView(FrameLayout.LayoutParams params) {
        int location = UserPreferences.getInstance().getVideoLocation();
        if (location == UserPreferences.TOP_RIGHT) {
            params.gravity = Gravity.TOP | Gravity.END;
        } else if (location == UserPreferences.BOTTOM_RIGHT) {
            params.gravity = Gravity.BOTTOM | Gravity.END;
        } else if (location == UserPreferences.BOTTOM_LEFT) {
            params.gravity = Gravity.BOTTOM | Gravity.START;
        } else {
            params.gravity = Gravity.TOP | Gravity.START;
        }
    }

    /**
     * Both views must exist; they are removed from both containers and re-added crosswise.
     */
    private void swapVideoView() {
        if (localVideoView == null || remoteVideoView == null) {
            return;
        }
        if (layoutRemoteVideo == null || layoutLocalVideo == null) {
            return;
        }
        layoutRemoteVideo.removeAllViews();
        layoutLocalVideo.removeAllViews();
        if (isFocusRemoteVideo) {
            // The view moving into the small container is put on top so its surface draws above
            // the full-screen one.
            remoteVideoView.setZOrderOnTop(true);
            localVideoView.setZOrderOnTop(false);
            layoutRemoteVideo.addView(localVideoView);
            layoutLocalVideo.addView(remoteVideoView);
        } else {
            localVideoView.setZOrderOnTop(true);
            remoteVideoView.setZOrderOnTop(false);
            layoutRemoteVideo.addView(remoteVideoView);
            layoutLocalVideo.addView(localVideoView);
        }
        // Focus flips after the move; the camera button is re-synced after the swap.
        isFocusRemoteVideo = !isFocusRemoteVideo;
        syncSwitchCameraButton();
    }

    public void changeVideoViewStatus() {
        String token = UserPreferences.getInstance().getToken();
        // Sends the current camera state; the response is used for the point countdown reset.
        restartRequestServer(LOADER_ID_CHANGE_CAMERA_STATUS, new ChangeCameraStatusRequest(token, isEnableLocalVideo));
    }

    private void requestCallInfo(String friendId, String userId) {
        String token = UserPreferences.getInstance().getToken();
        // The constant 1 and both ids go into the check-call request; its response sets the
        // purchase prompt timing.
        restartRequestServer(LOADER_ID_CHECK_CALL_VIDEO, new CheckCallV2Request(token, userId, 1, friendId));
    }

    private void requestListVibrate() {
        String token = UserPreferences.getInstance().getToken();
        restartRequestServer(LOADER_LIST_VIBRATE, new ListVibrateRequest(token));
    }

    private void requestSendVibrate(VibrateItem vibrateItem) {
        String token = UserPreferences.getInstance().getToken();
        // The vibration is sent to the other party's id; the response, not this call, starts the
        // local countdown.
        restartRequestServer(LOADER_SEND_VIBRATE, new SendVibrateRequest(token, callUserInfo.getUserId(), vibrateItem.getId()));
    }

    private void requestListTemplate() {
        String token = UserPreferences.getInstance().getToken();
        restartRequestServer(LOADER_LIST_TEMPLATE, new ListCallTemplateRequest(token));
    }

    private void handleListVibrateResponse(ListVibrateResponse listVibrateResponse) {
        // Non-zero codes already stop at receiveResponse, so this check only matters for direct
        // calls.
        if (listVibrateResponse.getCode() != 0) {
            return;
        }

        // An empty list hides the whole vibrate frame.
        frameVibrate.setVisibility(listVibrateResponse.getVibrateItems().isEmpty() ? View.GONE : View.VISIBLE);
        vibrateAdapter.updateData(listVibrateResponse.getVibrateItems());
    }

    private void handleListTemplateResponse(ListCallTemplateResponse listCallTemplateResponse) {

        // A failed or null list hides the template frame.
        if (listCallTemplateResponse.getCode() != 0 || listCallTemplateResponse.getTemplateItems() == null) {
            frameTemplate.setVisibility(View.GONE);
            return;
        }

        frameTemplate.setVisibility(listCallTemplateResponse.getTemplateItems().isEmpty() ? View.GONE : View.VISIBLE);
        templateAdapter.updateData(listCallTemplateResponse.getTemplateItems());
    }

    private void handleSendVibrateResponse(SendVibrateResponse sendVibrateResponse) {
        // Code 0 starts the countdown with the chosen item's duration and clears it; 70 opens the
        // buy-point dialog with type 9; 406 shows a send failure. Other codes do nothing.
        switch (sendVibrateResponse.getCode()) {
            case 0:
                if (currentVibrateItem != null) {
                    startVibrate(currentVibrateItem.getDuration());
                    currentVibrateItem = null;
                }
                break;
            case 70:
                BuyPointDialogActivity.newInstance(this, 9);
                break;
            case 406:
                ErrorApiDialog.showAlert(this, getString(R.string.common_error), getString(R.string.send_vibrate_fail));
                break;
        }
    }

    private void handleCheckCall(CheckCallV2Response response) {
        if (response.getCode() != 0) {
            return;
        }
        // Stores whether and after how many seconds to show the purchase prompt. Resetting
        // myLocalCounting makes the count start from this response, so a time of 60 shows the
        // prompt on the 60th tick after it.
        boolean needToShowNoti = response.isShowDialogPurchasePoint();
        int timeToShowNoti = response.getTimeToShowDialog();
        UserPreferences.getInstance().updateCallNotiInfo(needToShowNoti, timeToShowNoti);
        myLocalCounting = 0;
    }

    private void handleBasicInfoResponse(GetBasicInfoResponse response) {
        // Loads the avatar from the image URL built for the returned avatar id and copies name and
        // URL into callUserInfo.
        tvName.setText(response.getUserName());
        String avatarId = response.getAvatarId();
        String token = UserPreferences.getInstance().getToken();
        ImageRequest imageRequest = new ImageRequest(token, avatarId, 2);
        ImageUtil.loadAvatarImage(this, imageRequest.toURL(), ivFriendAvatar);
        callUserInfo.setImgS3Url(imageRequest.toURL());
        callUserInfo.setUserName(response.getUserName());
        // The vibrate list is requested only when vibration is active; templates are requested
        // either way.
        if (response.isVibrationActive()){
            requestListVibrate();

            // frameVibrate may not be set yet if this arrives before findView; it is looked up
            // here in that case.
            if (frameVibrate == null){
                frameVibrate = findViewById(R.id.frameVibrate);
            }
            frameVibrate.setVisibility(View.VISIBLE);
        }else {
            frameVibrate.setVisibility(View.GONE);
        }
        requestListTemplate();
    }

    @Override
    protected void handleGetBasicInfoResponse(GetBasicInfoResponse response) {
        // Failed responses leave the name, avatar and menus as they were.
        if (response.getCode() == 0) {
            handleBasicInfoResponse(response);
        }
    }

    private void checkCallAfterBuy() {
        // Passes ids in the order opposite to checkCall; run after a purchase to refresh the
        // prompt settings.
        requestCallInfo(VoIPEngine.getInstance().getCallerId(), VoIPEngine.getInstance().getCalleeId());
    }

    public CallUserInfo getCallUserInfo() {
        return callUserInfo;
    }

    public void resetCountDownShowDialogRemaining() {
        // Only non-performers have a helper; resets with the stored balance, per-minute price and
        // camera state.
        if (countDownCheckPointHelper != null) {
            countDownCheckPointHelper.setDuration(durationCountDown);
            countDownCheckPointHelper.resetCountDown(Preferences.getInstance().getCurrentPoint(), Preferences.getInstance().getPointInAMinute(), isEnableLocalVideo);
        }
    }

    public void dismissBuyPoint() {
        // Sends a global broadcast with a fixed action so the buy-point screen can close itself.
        Intent intent = new Intent();
        intent.setAction("com.truongvn.linphone.dismissed");
        sendBroadcast(intent);
    }

    @Override
    public void onReceiveRemoteView(SurfaceView view) {
        setRemoteVideoView(view);
    }

    @Override
    public void onReceiveLocalView(SurfaceView view) {
        setLocalVideoView(view);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Each tick is passed to the helper's static calculateTime.
        CountDownCheckPointHelper.calculateTime(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        // If the buy-point activity exists and is resumed it shows its own remaining-point dialog.
        // Otherwise this screen shows the dialog when resumed, or sets isTickFinish so onResume
        // shows it later.
        if (BuyPointDialogActivity.getInstance() != null) {
            if (BuyPointDialogActivity.getInstance().isIsResume()) {
                BuyPointDialogActivity.getInstance().showDialogRemainingPoint();
            } else {
                if (isScreenResumed) {
                    DialogUtils.getInstance().showDialogRemainingOneMinute(this, dialog -> showPopupBuyPoint());
                    isTickFinish = false;
                } else {
                    isTickFinish = true;
                }
            }
        } else {
            if (isScreenResumed) {
                DialogUtils.getInstance().showDialogRemainingOneMinute(this, dialog -> showPopupBuyPoint());
                isTickFinish = false;
            } else {
                isTickFinish = true;
            }
        }
        // Points are reloaded in every branch after the countdown ends.
        CountDownCheckPointHelper.loadPoints();
    }

    @Override
    public void onRemoteStatusChange(boolean hasRemoteStream) {
        handleRemoteChange(hasRemoteStream);
    }

    @Override
    public void onStateChange(CallState callState, int code, String message) {
        // Only STREAM_END is handled: the buy-point screen is dismissed and this task removed.
        if (callState == CallState.STREAM_END) {
            dismissBuyPoint();
            destroyAndRemoveTask();
        }
    }

    @Override
    public void onAnswerRealCall() {
        // Ends the VoIP call through the engine.
        VoIPEngine.getInstance().endCall();
    }

    private void performUpdateDuration() {
        // Equality means the prompt fires once per reset of myLocalCounting. With a time of 30,
        // the 30th tick after a check-call response calls showPopupBuyPoint.
        myLocalCounting++;
        if (UserPreferences.getInstance().needToShowCallNoti()
                && myLocalCounting == UserPreferences.getInstance().getTimeToShowNoti()) {
            showPopupBuyPoint();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 1012 from the buy-point activity triggers a new call check.
        if (requestCode == REQUEST_DIALOG_NOTI_CODE && resultCode == 1012) {
            checkCallAfterBuy();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setRemoteVideoView(SurfaceView remoteVideo) {
        // A null view from the engine leaves the current remote video in place.
        if (null == remoteVideo) {
            return;
        }

        remoteVideoView = remoteVideo;
        layoutRemoteVideo.removeAllViews();
        layoutRemoteVideo.addView(remoteVideo);
    }

    private void setLocalVideoView(SurfaceView video) {
        if (null == video) {
            return;
        }
        // An Android view can have only one parent, so the SurfaceView is detached before being
        // added here.
        if (video.getParent() != null) {
            ((ViewGroup) video.getParent()).removeView(video);
        }

        // The local surface draws above the remote surface behind it.
        video.setZOrderOnTop(true);
        localVideoView = video;
        layoutLocalVideo.removeAllViews();
        layoutLocalVideo.addView(localVideoView);
    }

    private void handleRemoteChange(boolean hasRemoteStream) {
        // Runs on the UI thread because it changes view visibility.
        runOnUiThread(() -> {
            if (null == remoteVideoView || null == layoutAvatar) {
                return;
            }
            if (hasRemoteStream) {
                remoteVideoView.setVisibility(View.VISIBLE);
                layoutAvatar.setVisibility(View.GONE);
                return;
            }

            remoteVideoView.setVisibility(View.GONE);

            // The avatar replaces a missing stream only while remote video is in focus; otherwise
            // the small container just goes blank.
            if (isFocusRemoteVideo) {
                layoutAvatar.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void showPopupBuyPoint() {
        // No dialog is attached to a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (System.currentTimeMillis() - mLastClickBuyPoint < 500) {
            return;
        }
        // After the purchase flow the callback re-checks the call; the returned null only
        // completes the callback.
        new DialogWebViewBuyPointFragment(() -> {
            checkCallAfterBuy();
            return null;
        }).show(getSupportFragmentManager(), "");
    }

    private void startDurationCount() {
        if (durationDisposable != null) {
            durationDisposable.dispose();
        }
        // Time already spent in the call is added. If the engine started 5 seconds ago, the offset
        // is 5000 ms and the first emission shows 5 seconds; a start time of 0 means no offset.
        long countDuringPreparedCall = VoIPEngine.getInstance().getTimeStartCall() == 0 ? 0 : System.currentTimeMillis() - VoIPEngine.getInstance().getTimeStartCall();
        durationDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    i = i + (countDuringPreparedCall / 1000);
                    durationCountDown = i;
                    // Matches only when the shifted count passes through 21, so the point refresh
                    // is requested once per ticker.
                    if (i == 21) {
                        requestGetPoint();
                    }
                    String duration = Utility.getCallingDuration(i.intValue());
                    tvCallDuration.setText(duration);
                    // may show the buy-point popup once the configured time is reached
                    performUpdateDuration();
                });
    }

    /**
     * Drags the local preview and snaps it to the nearest corner, remembering that corner.
     */
    class OnTouchCaptureView implements View.OnTouchListener {

        /**
         * Screen center from the display size at construction, used to pick the nearest corner on
         * release.
         */
        private final float screenCenterX;
        private final float screenCenterY;
        /**
         * Duration in ms of the snap-to-corner animation.
         */
        private final int DELAY = 250;
        private final int TOUCH_DELAY = 1500;
        /**
         * Edges and preview size are computed on the first ACTION_DOWN and kept afterwards.
         */
        private boolean isSettingDone = false;
        private float sizeX, sizeY;
        private float dX;
        private float dY;
        private float edgeLeft;
        private float edgeRight;
        private float edgeTop;
        private float edgeBottom;
        private long mLastClickTime = 0;

        public OnTouchCaptureView() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenCenterX = dm.widthPixels / 2;
            screenCenterY = dm.heightPixels / 2;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A gesture the detector handles swaps the videos and consumes the event, skipping the
            // drag logic.
            if (gestureDetector.onTouchEvent(event)) {
                mLastClickTime = SystemClock.elapsedRealtime();
                swapVideoView();
                return true;
            }

            float rawX = event.getRawX();
            float rawY = event.getRawY();
            // Target position is the raw touch point plus the offset captured on ACTION_DOWN, so
            // the view keeps the grab point under the finger.
            float x = rawX + dX;
            float y = rawY + dY;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    setting(view);
                    // Offset between the view's corner and the finger, kept for the rest of the
                    // drag.
                    dX = view.getX() - rawX;
                    dY = view.getY() - rawY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Clamps the target inside the padded screen edges before moving.
                    if (x < edgeLeft) {
                        x = edgeLeft;
                    } else if (x > edgeRight) {
                        x = edgeRight;
                    }

                    if (y < edgeTop) {
                        y = edgeTop;
                    } else if (y > edgeBottom) {
                        y = edgeBottom;
                    }
                    view.animate().cancel();
                    view.animate()
                            .x(x)
                            .y(y)
                            .setDuration(0)
                            .start();
                    break;
                case MotionEvent.ACTION_UP:
                    float edgeX;
                    float edgeY;

                    // Picks the corner from the preview's center. On a 1080 wide screen the center
                    // x is 540; a 300 wide preview at x 700 has center 850, so it snaps to the
                    // right edge.
                    final float previewCenterX = x + sizeX / 2;
                    final float previewCenterY = y + sizeY / 2;
                    if (previewCenterX > screenCenterX) {
                        edgeX = edgeRight;
                    } else {
                        edgeX = edgeLeft;
                    }
                    if (previewCenterY > screenCenterY) {
                        edgeY = edgeBottom;

                        // The chosen corner is saved so later restores through updatePositionView
                        // and setGravityPreviewView use it.
                        if (edgeX == edgeRight) {
                            UserPreferences.getInstance().saveVideoLocation(UserPreferences.BOTTOM_RIGHT);
                        } else {
                            UserPreferences.getInstance().saveVideoLocation(UserPreferences.BOTTOM_LEFT);
                        }
                    } else {
                        edgeY = edgeTop;

                        if (edgeX == edgeRight) {
                            UserPreferences.getInstance().saveVideoLocation(UserPreferences.TOP_RIGHT);
                        } else {
                            UserPreferences.getInstance().saveVideoLocation(UserPreferences.TOP_LEFT);
                        }
                    }
                    view.animate()
                            .x(edgeX).y(edgeY)
                            .setDuration(DELAY)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                    break;
                default:
                    // Other actions, such as cancel, are not consumed.
                    return false;
            }
            return true;
        }

        /**
         * Right and bottom edges subtract the preview size so its far side stays inside the
         * padding: on a 1080 wide screen with padding 16 and width 300, edgeRight = 764.
         */
        private void setting(View v) {
            if (isSettingDone) {
                return;
            }

            isSettingDone = true;
            sizeX = v.getWidth();
            sizeY = v.getHeight();
            final Resources resource = getResources();
            final int padding = resource.getDimensionPixelSize(R.dimen.voip_padding);
            final DisplayMetrics dm = resource.getDisplayMetrics();
            edgeLeft = padding;
            edgeTop = padding;
            edgeBottom = (dm.heightPixels - padding) - sizeY;
            edgeRight = (dm.widthPixels - padding) - sizeX;
        }
    }

    @Override
    public void onItemVibrateClick(VibrateItem item) {
        // The item is kept until the server confirms; the vibration starts in
        // handleSendVibrateResponse.
        currentVibrateItem = item;
        requestSendVibrate(item);
    }

    private void startVibrate(int duration) {
        if (vibrationManager == null) {
            vibrationManager = new CallVibrationManager.CallVibrationManagerImpl(this);
        }
        if (vibrationManager == null) {
            return;
        }
        // The countdown view drives the vibration. Start hides the button, closes menus and
        // vibrates for the full duration; each count restarts vibration for the remaining seconds;
        // finish stops it and shows the button again.
        vibrateCountDownView.startWithCallback(duration, new CountDownCircleView.OnCountDownListener() {
            @Override
            public void onStart() {
                btnVibrate.setVisibility(View.GONE);
                closeAllMenuPopup(1);
                vibrationManager.vibrate(duration);
            }

            @Override
            public void onCountDown(int remainSecond, int totalSecond) {
                vibrationManager.stop();
                vibrationManager.vibrate(remainSecond);
            }

            @Override
            public void onFinish() {
                btnVibrate.setVisibility(View.VISIBLE);
                vibrationManager.stop();
            }
        });
    }

    @Override
    public void onItemTemplateClick(TemplateItem item) {
        String content = item.getContent();
        String receiverId = getCallUserInfo().getUserId();
        String senderId = UserPreferences.getInstance().getUserId();
        // Replace full-width space chars
        content = content.replace("\u3000", " ").trim();
        // Replace no-break space chars
        content = content.replace("\u00A0", " ").trim();
        // Remove a single leading space
        if (content.startsWith(" "))
            content = content.substring(1);
        // Remove a single trailing space
        if (content.endsWith(" "))
            content = content.substring(0, content.length() - 1);

        // Content that is empty after cleanup sends nothing, but the menus still close.
        if (content.length() > 0) {
            Date date = Utility.getDateTimeInGMT();
            String createTime = Utility.getTimeStamp(date);
            // Message id built from sender, receiver and creation time joined with "&".
            String inCallId = senderId + "&" + receiverId + "&" + createTime;
            ChatMessage chatMessage = new ChatMessage(inCallId, senderId, true, content, createTime,
                    "CALL_CHAT_TEXT");

            // The outgoing message is built before the displayed content is converted with
            // EmojiUtils.
            Message chatMessageToSend = new Message(date, senderId, receiverId,
                    MessageType.CALL_CHAT_TEXT, chatMessage.getMessageToSend());
            chatMessage.setContent(EmojiUtils.convertTag(content));
            messageListFragment.appendOwnMessage(chatMessage);
            // Without a chat manager the message only appears in the local list.
            if (getChatService().getChatManager() != null) {
                getChatService().getChatManager().setShowDialog(this);
                getChatService().getChatManager().sendInCallChatMessage(chatMessageToSend);
            }
        }
        closeAllMenuPopup(1);
    }
}
