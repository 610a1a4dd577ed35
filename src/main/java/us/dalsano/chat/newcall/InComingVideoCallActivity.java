/*
 * Rings the callee's side of a call. It shows the caller's name and the incoming-call text, hands
 * an answered call to the call screen with the answer action, and declines through the engine. It
 * closes when the engine reports STREAM_END. userId and userName come from the intent before the
 * base onCreate, which uses userId to request the caller's info. Subclasses change only the status
 * text and which call screen opens.
 */
package us.dalsano.chat.newcall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.app.voipengine.CallState;
import com.app.voipengine.VoIPEngine;
import com.app.voipengine.VoIPStateChangeListener;

import org.greenrobot.eventbus.EventBus;

import us.dalsano.chat.R;
import us.dalsano.chat.event.IncomingCallEvent;
import us.dalsano.chat.newcall.base.BaseCallWithUserInfoActivity;
import us.dalsano.chat.newcall.service.CallService;

/**
 * The callee's screen while a call rings: answering opens the call screen, which picks the call up
 * once the camera and microphone may be used (at once when the notification's answer opened this
 * screen); declining ends the call; when the caller gives up this screen closes.
 */
public class InComingVideoCallActivity extends BaseCallWithUserInfoActivity implements VoIPStateChangeListener {

    public static void startActivity(Context context, String callerId) {
        context.startActivity(new Intent(context, InComingVideoCallActivity.class)
                .putExtra(CallService.KEY_USER_ID, callerId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, because the base class reads userId there to
        // request the user's basic info.
        userId = getIntent().getStringExtra(CallService.KEY_USER_ID);
        userName = getIntent().getStringExtra(CallService.KEY_USER_NAME);
        super.onCreate(savedInstanceState);
        initWindow(true);
        setContentView(R.layout.activity_incoming_call);
        ((TextView) findViewById(R.id.tvName)).setText(userName);
        ((TextView) findViewById(R.id.tvCallStatus)).setText(callText());
        findViewById(R.id.btnAnswer).setOnClickListener(v -> answer());
        findViewById(R.id.btnDecline).setOnClickListener(v -> VoIPEngine.getInstance().declineCall());
        // Registered here and removed in onDestroy, so STREAM_END closes this screen while it is
        // open.
        VoIPEngine.getInstance().addVoIPStateChangeListener(this);
        EventBus.getDefault().post(new IncomingCallEvent());
        // A call that ended before the listener was added would never reach onStateChange, so this
        // check closes the screen at once.
        if (VoIPEngine.getInstance().isCallEnded()) {
            finish();
        } else if (getIntent().getBooleanExtra(CallService.KEY_AUTO_ANSWER, false)) {
            answer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the lock-screen and keep-on window flags that onCreate set.
        initWindow(false);
        if (VoIPEngine.getInstance() != null) {
            VoIPEngine.getInstance().removeVoIPStateChangeListener(this);
        }
    }

    @Override
    public void onStateChange(CallState callState, int code, String message) {
        if (callState == CallState.STREAM_END) {
            // Engine callbacks may arrive off the main thread, so finish is posted to the UI
            // thread.
            runOnUiThread(this::finish);
        }
    }

    protected int callText() {
        return R.string.notifi_video_call_incoming;
    }

    protected Intent callScreen() {
        return new Intent(this, InVideoCallActivity.class);
    }

    /** Call action 4 tells the call screen to answer. */
    private void answer() {
        // The call screen gets the id and name in its own intent, because it reads them before its
        // base onCreate. Finishing afterwards leaves only the call screen.
        startActivity(callScreen()
                .putExtra(CallService.KEY_USER_ID, userId)
                .putExtra(CallService.KEY_USER_NAME, userName)
                .putExtra(CallService.KEY_CALL_ACTION, CallService.ANSWER_CALL));
        finish();
    }
}
