/*
 * Runs the screen of a voice call in progress. onCreate reads the user from the intent and wires
 * mute, speaker and end to the engine. It registers for state changes, answers when asked and the
 * microphone is allowed, and starts a once-a-second timer. For users whose type is not 0, a point
 * countdown reports through the ICountDownListener callbacks. onDestroy undoes all of this and
 * ends the saved session if the engine says the call has not ended.
 */
package us.dalsano.chat.newcall;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.voipengine.CallState;
import com.app.voipengine.CallType;
import com.app.voipengine.VoIPEngine;
import com.app.voipengine.VoIPStateChangeListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import us.dalsano.chat.R;
import us.dalsano.chat.call.CountDownCheckPointHelper;
import us.dalsano.chat.newcall.base.BaseCallWithUserInfoActivity;
import us.dalsano.chat.newcall.dialog.LeaveCallDialogFragment;
import us.dalsano.chat.newcall.service.CallService;
import us.dalsano.chat.util.PermissionGrant;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * A voice call going on: the call timer, mute and speaker, and ending it. Opened with call action 4
 * it first picks the call up, once the microphone may be used. A viewer also sees how long the
 * points still pay for the call.
 */
public class InVoiceCallActivity extends BaseCallWithUserInfoActivity
        implements VoIPStateChangeListener, LeaveCallDialogFragment.LeaveCallListener, CountDownCheckPointHelper.ICountDownListener {
    /**
     * The request code that onRequestPermissionsResult matches before it answers.
     */
    private static final int REQUEST_MICROPHONE = 3;
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    private TextView tvCallDuration;
    private TextView tvPointTime;
    private Disposable durationDisposable;
    private CountDownCheckPointHelper countDownCheckPointHelper;
    private String sessionId;

    public static void startActivity(Context context, String userId) {
        context.startActivity(new Intent(context, InVoiceCallActivity.class)
                .putExtra(CallService.KEY_USER_ID, userId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra(CallService.KEY_USER_ID);
        userName = getIntent().getStringExtra(CallService.KEY_USER_NAME);
        // Read before super.onCreate, like userId and userName, so the base class sees it.
        isInCall = getIntent().getBooleanExtra(CallService.KEY_IS_IN_CALL, false);
        super.onCreate(savedInstanceState);
        initWindow(true);
        setContentView(R.layout.activity_in_voice_call);
        ((TextView) findViewById(R.id.tvName)).setText(userName);
        tvCallDuration = findViewById(R.id.tvCallDuration);
        tvPointTime = findViewById(R.id.tvPointTime);
        // The static fields record which call screen is showing; onDestroy sets them back to null.
        currentCallType = CallType.VOICE;
        currentCallUserId = userId;
        VoIPEngine engine = VoIPEngine.getInstance();
        ToggleButton mute = findViewById(R.id.btnMute);
        // Checked means muted, which is the inverse of local audio being enabled. The state is set
        // before the listener is attached, so restoring it sends nothing to the engine.
        mute.setChecked(!engine.isLocalAudioEnable());
        mute.setOnCheckedChangeListener((v, checked) -> VoIPEngine.getInstance().muteAudio(checked));
        ToggleButton speaker = findViewById(R.id.btnSpeaker);
        speaker.setChecked(engine.isSpeakerOn());
        speaker.setOnCheckedChangeListener((v, checked) -> VoIPEngine.getInstance().enableSpeaker(checked));
        findViewById(R.id.btnEndCall).setOnClickListener(
                v -> LeaveCallDialogFragment.newInstance().show(getSupportFragmentManager(), "LeaveCallDialog"));
        // Kept so that onDestroy ends this exact session.
        sessionId = engine.getSessionId();
        engine.addVoIPStateChangeListener(this);
        // Answers only for the answer action. When verify returns false, the answer waits for
        // onRequestPermissionsResult with REQUEST_MICROPHONE.
        if (getIntent().getIntExtra(CallService.KEY_CALL_ACTION, -1) == CallService.ANSWER_CALL
                && PermissionGrant.verify(this, PERMISSIONS, REQUEST_MICROPHONE)) {
            answerCall();
        }
        startDurationCount();
        // Type 0 gets no countdown. For other types, if isShow is false, onFinish shows the
        // last-minute text right away.
        if (UserPreferences.getInstance().getUserType() != 0) {
            countDownCheckPointHelper = new CountDownCheckPointHelper();
            countDownCheckPointHelper.setCountDownListener(this);
            CountDownCheckPointHelper.loadPoints();
            if (countDownCheckPointHelper.isShow()) {
                countDownCheckPointHelper.startCountDown(false);
            } else {
                onFinish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again rather than reading grantResults, so the answer happens
        // only if the microphone is allowed now.
        if (requestCode == REQUEST_MICROPHONE && PermissionGrant.checkSelfPermission(this, PERMISSIONS)) {
            answerCall();
        }
    }

    private void answerCall() {
        VoIPEngine.getInstance().answerCall();
        // After removal, later reads of this intent no longer see the answer action.
        getIntent().removeExtra(CallService.KEY_CALL_ACTION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentCallType = null;
        currentCallUserId = null;
        initWindow(false);
        // startDurationCount runs in every onCreate, so the disposable is set by the time the
        // screen is destroyed.
        durationDisposable.dispose();
        if (countDownCheckPointHelper != null) {
            countDownCheckPointHelper.cancelCountDown();
        }
        VoIPEngine engine = VoIPEngine.getInstance();
        if (engine != null) {
            engine.removeVoIPStateChangeListener(this);
            // Closing the screen while the engine still reports a live call ends it, using the
            // session id saved in onCreate.
            if (!engine.isCallEnded()) {
                engine.endCall(sessionId);
            }
        }
    }

    /** Counts from the call's start, so a screen opened again mid-call goes on from there. */
    private void startDurationCount() {
        long start = VoIPEngine.getInstance().getTimeStartCall();
        // A start time of 0 means the call has not started, so counting begins at 0. For a call
        // that started 95000 ms ago, offset is 95 and the first tick shows 95 seconds.
        long offset = start == 0 ? 0 : (System.currentTimeMillis() - start) / 1000;
        // With an initial delay of 0, the first value (i = 0) comes at once. observeOn moves the
        // ticks to the main thread, since they update views.
        durationDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    long seconds = i + offset;
                    tvCallDuration.setText(Utility.getCallingDuration((int) seconds));
                    if (countDownCheckPointHelper != null) {
                        // The helper is null for type 0 users, who get no countdown.
                        countDownCheckPointHelper.setDuration(seconds);
                    }
                });
    }

    @Override
    public void onStateChange(CallState callState, int code, String message) {
        if (callState == CallState.STREAM_END) {
            // destroyAndRemoveTask also opens the main screen with a rating request when the call
            // had started.
            runOnUiThread(this::destroyAndRemoveTask);
        }
    }

    @Override
    public void onLeave() {
        // The screen is not closed here; it closes on STREAM_END in onStateChange.
        VoIPEngine.getInstance().endCall();
    }

    @Override
    public void onStay() {
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Updates the helper from the remaining milliseconds, then shows the seconds it reports.
        CountDownCheckPointHelper.calculateTime(millisUntilFinished);
        tvPointTime.setText(getString(R.string.call_points_time_left, countDownCheckPointHelper.getSecondsDuration()));
    }

    @Override
    public void onFinish() {
        // Also called directly from onCreate when the helper's isShow is false.
        tvPointTime.setText(R.string.call_last_minute);
    }
}
