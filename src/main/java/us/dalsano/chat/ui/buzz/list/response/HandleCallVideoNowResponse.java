/*
 * Decides how to start a call to another user once their basic info arrives.
 * handlerCheckRequestCall copies that profile into callUserInfo, then checks in order the own age
 * verification, whether the other user is busy, whether they are online and which call kinds they
 * are waiting for, and ends either in a dialog or in checkCall. checkCall sends a check request
 * under id 13 for video or 14 for voice. handleCheckCall takes that check result and places the
 * call through the action chosen by the response, or shows a point purchase screen or a
 * not-enough-points dialog for codes 70 and 71. callUserInfo and mCurrentCallType are the state
 * these steps share.
 */
package us.dalsano.chat.ui.buzz.list.response;

import android.content.DialogInterface;

import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.request.CheckCallV2Request;
import us.dalsano.chat.connection.response.CheckCallV2Response;
import us.dalsano.chat.connection.response.GetBasicInfoResponse;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.newcall.base.CallActionFactory;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.customeview.NotEnoughPointDialog;
import us.dalsano.chat.ui.customeview.VerifiedAgeDialog;
import us.dalsano.chat.ui.point.BuyPointDialogActivity;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

public class HandleCallVideoNowResponse{

    /**
     * Filled by handlerCheckRequestCall or replaced by setCallUserInfo, then read by checkCall for
     * the callee id and passed whole to the call action in handleCheckCall.
     */
    private CallUserInfo callUserInfo;
    // 1: video call, 2: voice call
    private int mCurrentCallType;

    public HandleCallVideoNowResponse() {
        callUserInfo = new CallUserInfo();
        // Starts as 1, video; the branches below also handle the value 2.
        mCurrentCallType = 1;
    }

    /** The user a call check is for, where it is not asked from their basic info (the call log). */
    public void setCallUserInfo(CallUserInfo callUserInfo) {
        // The given object is kept by reference, so later profile updates and setHasVideo write
        // into the caller's object.
        this.callUserInfo = callUserInfo;
    }

    public void handlerCheckRequestCall(final BaseFragment frag, final GetBasicInfoResponse response) {

        // A non-zero code ends the method with no dialog and no request.
        if (response.getCode() == 0) {
            callUserInfo.setAvatarId(response.getAvatarId());
            callUserInfo.setAge(response.getAge());
            callUserInfo.setRegion(response.getRegion());
            callUserInfo.setJob(response.getJob());
            callUserInfo.setAboutMe(response.getAbt());
            callUserInfo.setUserId(response.getUserId());
            callUserInfo.setUserName(response.getUserName());
            callUserInfo.setImgS3Url(response.getAvatarS3Url());

            // The own id is passed as the caller to every request and dialog below.
            final String currentUserId = UserPreferences.getInstance().getUserId();

            //Check Verified Age first
            if (!UserPreferences.getInstance().isVerifiedAge()) {
                //showDialogVerifiedAge
                Utility.showDialogVerifiedAge(frag.getChildFragmentManager(), new VerifiedAgeDialog.VerifiedAgeListener() {
                    @Override
                    public void onVerifiedAge() {
                        // Navigates only while the fragment is still attached and the navigation
                        // manager exists; the cast requires the host activity to be MainActivity.
                        if(frag.getActivity() != null && ((MainActivity)frag.getActivity()).getNavigationManager() != null) {
                            ((MainActivity) frag.getActivity()).getNavigationManager().replacePage(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_VERIFY_AGE));
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // An unverified user stops here, so the busy, online and waiting checks never run
                // for them.
                return;
            }

            //If responder is busy
            if (response.isCalling()) {
                // The dialog's button sends a call request using mCurrentCallType as read when the
                // button is tapped.
                Utility.showDialogBusy(frag.getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.sendRequestCall(
                                frag.getActivity(),
                                mCurrentCallType,
                                currentUserId,
                                response.getUserId(),
                                null);
                    }
                });
                return;
            }

            // For an offline user the waiting flag matching the current type leads to checkCall;
            // otherwise a request dialog is shown with 1 or 2 when only the other kind is waiting
            // and 3 when neither is, e.g. a video call to a user waiting only for voice shows the
            // dialog with 2.
            if (!response.isOnline()) {

                if (mCurrentCallType == 2) {
                    if (response.isVoiceWaiting()) { //Let check call VoIP function
                        // false selects the voice check; the video branch below passes true.
                        checkCall(frag, false);
                        return;
                    } else if (response.isVideoWaiting()) {
                        Utility.showDialogRequestCall(frag.getActivity(),
                                mCurrentCallType, 1,
                                currentUserId,
                                response.getUserName(),
                                response.getUserId(),
                                null);
                        return;
                    } else {
                        Utility.showDialogRequestCall(frag.getActivity(),
                                mCurrentCallType,
                                3,
                                currentUserId,
                                response.getUserName(),
                                response.getUserId(),
                                null);
                        return;
                    }


                } else if (mCurrentCallType == 1) {
                    if (response.isVideoWaiting()) { //Let check call Video function
                        checkCall(frag, true);
                        return;
                    } else if (response.isVoiceWaiting()) {
                        Utility.showDialogRequestCall(frag.getActivity(),
                                mCurrentCallType, 2,
                                currentUserId,
                                response.getUserName(),
                                response.getUserId(),
                                null);
                        return;
                    } else {
                        Utility.showDialogRequestCall(frag.getActivity(),
                                mCurrentCallType,
                                3,
                                currentUserId,
                                response.getUserName(),
                                response.getUserId(),
                                null);
                        return;
                    }
                }

            } else {

                // An online user waiting for neither kind gets the dialog with 3 before the call
                // type is looked at.
                if (!response.isVideoWaiting() && !response.isVoiceWaiting()) {
                    Utility.showDialogRequestCall(frag.getActivity(),
                            mCurrentCallType, 3,
                            currentUserId,
                            response.getUserName(),
                            response.getUserId(),
                            null);
                    return;
                }

                // Here at least one waiting flag is true, so each else branch means only the other
                // kind is waiting, e.g. voice type with voice not waiting implies video waiting
                // and the dialog with 1.
                if (mCurrentCallType == 2) {
                    if (response.isVoiceWaiting()) { //Let check call VoIP function
                        checkCall(frag, false);
                        return;
                    } else {
                        Utility.showDialogRequestCall(frag.getActivity(),
                                mCurrentCallType, 1,
                                currentUserId,
                                response.getUserName(),
                                response.getUserId(),
                                null);
                        return;
                    }


                } else if (mCurrentCallType == 1) {
                    if (response.isVideoWaiting()) { //Let check call Video function
                        checkCall(frag, true);
                        return;
                    } else {
                        Utility.showDialogRequestCall(frag.getActivity(),
                                mCurrentCallType, 2,
                                currentUserId,
                                response.getUserName(),
                                response.getUserId(),
                                null);
                        return;
                    }
                }
            }
        }
    }

    private void checkCall(BaseFragment frag, boolean isVideo) {

        String token = UserPreferences.getInstance().getToken();
        // Uses the same 1 video, 2 voice numbering as mCurrentCallType.
        int callType = isVideo ? 1 : 2;
        // The request carries the own token and id together with the callee id taken from
        // callUserInfo.
        CheckCallV2Request checkCallV2Request = new CheckCallV2Request(
                token,
                callUserInfo.getUserId(),
                callType,
                UserPreferences.getInstance().getUserId());

        if (isVideo) {
            // The request id tells which check a result belongs to: 13 for video, 14 for voice.
            frag.restartRequestServer(13, checkCallV2Request);
        } else {
            frag.restartRequestServer(14, checkCallV2Request);
        }
    }


    /**
     * isVideo must match the value given to checkCall, because it picks both the call kind and the
     * purchase screen variant.
     */
    public void handleCheckCall(BaseFragment frag, boolean isVideo, CheckCallV2Response response) {
        int code = response.getCode();

        if (code == 0) {
            if (isVideo) {
                // The video flag is set on the shared info before it is handed to the call action.
                callUserInfo.setHasVideo(true);
                // The call implementation is picked by the response's socket flag, so the server
                // decides which transport places the call.
                CallActionFactory.getCallAction(response.isUsingSocketIO()).makeVideoCall(frag.getActivity(), callUserInfo);

            } else {
                callUserInfo.setHasVideo(false);
                CallActionFactory.getCallAction(response.isUsingSocketIO()).makeVoiceCall(frag.getActivity(), callUserInfo);

            }
        } else {
            if (code == 70) {
                // Code 70 opens the purchase screen only for a user type other than 0, with 3 for
                // video and 2 for voice; type 0 gets nothing.
                if (UserPreferences.getInstance().getUserType() != 0) {
                    BuyPointDialogActivity.newInstance(frag.getActivity(), isVideo ? 3 : 2);
                }
            } else if (code == 71) {
                // Non-zero codes other than 70 and 71 are ignored here without any message.
                NotEnoughPointDialog.showForCallRecever(frag.getActivity());
            }
        }
    }
}
