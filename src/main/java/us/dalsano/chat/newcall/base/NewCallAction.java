package us.dalsano.chat.newcall.base;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.app.voipengine.VoIPEngine;

import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.newcall.service.CallService;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Calls through VoIPEngine, whose signals go over the chat connection. CallService, running while
 * the user is signed in, keeps the other user's details and opens the call screens as the call
 * goes on.
 */
public class NewCallAction implements CallAction {

    @Override
    public void makeVideoCall(FragmentActivity activity, CallUserInfo callUserInfo) {
        // The service gets the callee's details before the request. The notify message is null
        // because this side places the call.
        CallService.startVideoCall(activity, callUserInfo.getUserId(), callUserInfo.getUserName(), null,
                callUserInfo.getImgS3Url(), callUserInfo.getAge());
        // true asks for a video call; makeVoiceCall passes false.
        requestCall(callUserInfo, true);
    }

    @Override
    public void makeVoiceCall(FragmentActivity activity, CallUserInfo callUserInfo) {
        CallService.startVoiceCall(activity, callUserInfo.getUserId(), callUserInfo.getUserName(), null,
                callUserInfo.getImgS3Url(), callUserInfo.getAge());
        requestCall(callUserInfo, false);
    }

    /** A call announced by a push: its notify message goes to the engine over the chat connection. */
    void receiveVideoCall(Context context, CallUserInfo callUserInfo) {
        // Calls announced by a push pass their notify message; placed calls pass null.
        CallService.startVideoCall(context, callUserInfo.getUserId(), callUserInfo.getUserName(),
                callUserInfo.getNotifyMessage(), callUserInfo.getImgS3Url(), callUserInfo.getAge());
    }

    void receiveVoiceCall(Context context, CallUserInfo callUserInfo) {
        CallService.startVoiceCall(context, callUserInfo.getUserId(), callUserInfo.getUserName(),
                callUserInfo.getNotifyMessage(), callUserInfo.getImgS3Url(), callUserInfo.getAge());
    }

    private static void requestCall(CallUserInfo callUserInfo, boolean isVideo) {
        UserPreferences pref = UserPreferences.getInstance();
        // The caller's id and name come from the signed-in user's preferences.
        VoIPEngine.getInstance().requestCall(pref.getUserId(), callUserInfo.getUserId(), pref.getUserName(), isVideo);
    }
}
