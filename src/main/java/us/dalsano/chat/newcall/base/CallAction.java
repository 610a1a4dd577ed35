package us.dalsano.chat.newcall.base;

import androidx.fragment.app.FragmentActivity;

import us.dalsano.chat.entity.CallUserInfo;

/** Places a call, checked and allowed by the server, to the user of the info. */
public interface CallAction {
    /**
     * Each method places one call and opens its screen from the activity.
     */
    void makeVideoCall(FragmentActivity activity, CallUserInfo callUserInfo);

    void makeVoiceCall(FragmentActivity activity, CallUserInfo callUserInfo);
}
