package us.dalsano.chat.newcall.base;

import android.content.Context;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.newcall.service.CallService;

/** Takes the calls that pushes announce to the call action that receives them. */
public class MyCallManager {
    /**
     * A single instance made eagerly; it holds no state.
     */
    private static final MyCallManager instance = new MyCallManager();

    public static MyCallManager getInstance() {
        return instance;
    }

    /**
     * The call action is passed in, and this only forwards to it.
     */
    public void onReceivedVideoCall(NewCallAction callAction, Context context, CallUserInfo callUserInfo) {
        callAction.receiveVideoCall(context, callUserInfo);
    }

    public void onReceivedVoiceCall(NewCallAction callAction, Context context, CallUserInfo callUserInfo) {
        callAction.receiveVoiceCall(context, callUserInfo);
    }

    /**
     * A VoIP call was announced: the call engine gets ready to take it, its signal coming over the
     * chat connection. (The app places no SIP calls any more.)
     */
    public void startCallService() {
        // Uses the app context, so it works without any screen open.
        CallService.startCallService(BaseApp.get());
    }
}
