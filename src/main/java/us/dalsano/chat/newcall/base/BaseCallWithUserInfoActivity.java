package us.dalsano.chat.newcall.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.app.voipengine.CallType;
import com.app.voipengine.VoIPEngine;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.GetBasicInfoRequest;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.connection.response.GetBasicInfoResponse;
import us.dalsano.chat.newcall.broadcast.RealCallBroadCast;
import us.dalsano.chat.service.ChatService;
import us.dalsano.chat.ui.BaseFragmentActivity;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Base of the call screens: the other user (userId, set before onCreate) and their basic info, the
 * chat connection the call's messages go over, the window shown over the lock screen, and a phone
 * call picked up meanwhile, which ends this one.
 */
public class BaseCallWithUserInfoActivity extends BaseFragmentActivity implements RealCallBroadCast.ReceiveRealCallListener {
    /**
     * Loader id of the basic-info request; parseResponse matches on it.
     */
    public static final int LOADER_ID_BASIC_USER_INFO = 1102;
    /**
     * initWindow adds and clears these together.
     */
    private static final int WINDOW_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    /** The type of the call a call screen shows now, and with whom; null when none does. */
    public static CallType currentCallType;
    public static String currentCallUserId;

    protected String userId;
    protected String userName;
    protected boolean isInCall;

    /**
     * Null until the bind connects and again after it drops, so callers of getChatService must
     * allow for null.
     */
    private ChatService chatService;
    private RealCallBroadCast realCallBroadCast;
    private final ServiceConnection chatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            chatService = ((ChatService.ChatBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            chatService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound for this screen's whole life and unbound in onDestroy.
        bindService(new Intent(this, ChatService.class), chatConnection, Context.BIND_AUTO_CREATE);
        realCallBroadCast = new RealCallBroadCast(this);
        // Phone state broadcasts let a phone call picked up meanwhile end this call.
        registerReceiver(realCallBroadCast, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Subclasses set userId before calling super.onCreate. With null, no info is asked for.
        if (userId != null) {
            restartRequestServer(LOADER_ID_BASIC_USER_INFO, new GetBasicInfoRequest(UserPreferences.getInstance().getToken(), userId));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate. Unregistering a receiver that was never
        // registered throws, so onCreate must have run through.
        unbindService(chatConnection);
        unregisterReceiver(realCallBroadCast);
    }

    @Override
    protected boolean isActionbarShowed() {
        return false;
    }

    public ChatService getChatService() {
        return chatService;
    }

    /** Shows the screen over the lock screen and keeps it on (true), or stops doing so (false). */
    public void initWindow(boolean show) {
        if (show) {
            getWindow().addFlags(WINDOW_FLAGS);
        } else {
            getWindow().clearFlags(WINDOW_FLAGS);
        }
    }

    /**
     * Lets others holding this activity start a request on its loaders.
     */
    public void requestServer(int loaderId, RequestParams params) {
        restartRequestServer(loaderId, params);
    }

    /**
     * The call is over: its screens go, and the main screen asks for the rating of a call that was
     * connected.
     */
    public void destroyAndRemoveTask() {
        VoIPEngine engine = VoIPEngine.getInstance();
        // A start time above zero means the call connected; only then is a rating asked for.
        if (engine != null && engine.getTimeStartCall() > 0) {
            // CLEAR_TOP with SINGLE_TOP brings back a main screen that is already open, with the
            // extra, instead of stacking another.
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra(MainActivity.EXTRA_RATE_CALL_ID, engine.getSessionId())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // Runs whether or not the main screen was opened, so the call's task always goes.
        finishAndRemoveTask();
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        if (loaderId == LOADER_ID_BASIC_USER_INFO) {
            return new GetBasicInfoResponse(this, data);
        }
        // Other loader ids yield no response here.
        return null;
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        if (response instanceof GetBasicInfoResponse) {
            handleGetBasicInfoResponse((GetBasicInfoResponse) response);
        }
    }

    /** Shows the other user's name and avatar. */
    protected void handleGetBasicInfoResponse(GetBasicInfoResponse response) {
        // A non-zero code leaves the name and avatar as they were.
        if (response.getCode() != 0) {
            return;
        }
        userName = response.getUserName();
        ((TextView) findViewById(R.id.tvName)).setText(userName);
        String avatar = new ImageRequest(UserPreferences.getInstance().getToken(), response.getAvatarId(), 2).toURL();
        ImageUtil.loadAvatarImage(this, avatar, (ImageView) findViewById(R.id.ivFriendAvatar));
    }

    /** A phone call picked up ends this call. */
    @Override
    public void onAnswerRealCall() {
        VoIPEngine.getInstance().endCall();
    }
}
