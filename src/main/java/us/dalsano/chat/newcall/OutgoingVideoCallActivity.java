/*
 * Shows the caller's side while a call rings out. It reads the name and avatar from the intent and
 * offers a cancel button that asks the engine to cancel. Engine states drive the screen:
 * OUTGOING_RINGING changes the status text and STREAM_READY opens the call screen through
 * startCallScreen, then closes this one. STREAM_END just closes it. The static intent helper
 * builds the launch intent for this class and for the voice subclass.
 */
package us.dalsano.chat.newcall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.voipengine.CallState;
import com.app.voipengine.VoIPEngine;
import com.app.voipengine.VoIPStateChangeListener;

import us.dalsano.chat.R;
import us.dalsano.chat.newcall.base.BaseCallWithUserInfoActivity;
import us.dalsano.chat.newcall.service.CallService;
import us.dalsano.chat.util.ImageUtil;

/**
 * The caller's screen while the call rings: cancelling ends it; once both sides are up the call
 * screen takes over, and when the call ends before that this screen closes.
 */
public class OutgoingVideoCallActivity extends BaseCallWithUserInfoActivity implements VoIPStateChangeListener {

    public static void startActivity(Context context, String userId, String userName, String notifyMessage,
                                     String avatarUrl, int age) {
        context.startActivity(intent(context, OutgoingVideoCallActivity.class, userId, userName, avatarUrl));
    }

    /**
     * Package-private so the voice subclass can build the same extras for its own class. NEW_TASK
     * lets a non-activity context start it.
     */
    static Intent intent(Context context, Class<?> screen, String userId, String userName, String avatarUrl) {
        return new Intent(context, screen)
                .putExtra(CallService.KEY_USER_ID, userId)
                .putExtra(CallService.KEY_USER_NAME, userName)
                .putExtra(CallService.KEY_AVATAR, avatarUrl)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra(CallService.KEY_USER_ID);
        userName = getIntent().getStringExtra(CallService.KEY_USER_NAME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outgoing_call);
        ((TextView) findViewById(R.id.tvName)).setText(userName);
        String avatarUrl = getIntent().getStringExtra(CallService.KEY_AVATAR);
        // The avatar is skipped for a null or empty URL; the base class still loads one when the
        // user's basic info arrives.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageUtil.loadAvatarImage(this, avatarUrl, (ImageView) findViewById(R.id.ivFriendAvatar));
        }
        findViewById(R.id.btnCancelCall).setOnClickListener(v -> VoIPEngine.getInstance().cancelCall());
        VoIPEngine.getInstance().addVoIPStateChangeListener(this);
        // A call that ended before the listener was added would never send STREAM_END here, so the
        // screen closes at once.
        if (VoIPEngine.getInstance().isCallEnded()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (VoIPEngine.getInstance() != null) {
            VoIPEngine.getInstance().removeVoIPStateChangeListener(this);
        }
    }

    @Override
    public void onStateChange(CallState callState, int code, String message) {
        // Every branch touches views or starts activities, so all run on the UI thread. States not
        // listed leave the screen as it is.
        runOnUiThread(() -> {
            if (callState == CallState.OUTGOING_RINGING) {
                ((TextView) findViewById(R.id.tvCallStatus)).setText(R.string.call_ringing);
            } else if (callState == CallState.STREAM_READY) {
                startCallScreen();
                finish();
            } else if (callState == CallState.STREAM_END) {
                finish();
            }
        });
    }

    /**
     * The voice subclass overrides this to open its own call screen, which takes only the user id.
     */
    protected void startCallScreen() {
        InVideoCallActivity.startActivity(this, userId, userName);
    }
}
