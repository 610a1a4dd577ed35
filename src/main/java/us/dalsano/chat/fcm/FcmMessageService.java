/*
 * Turns incoming FCM data messages into calls, system notifications or in-app broadcasts, and
 * stores refreshed tokens. handleReceivedMessage parses the data map into a NotificationMessage
 * and drops it through a series of early returns. Random-chat call types start a call through
 * MyCallManager. Other messages update UserPreferences counters and are then either shown as a
 * system notification when the app is hidden or broadcast locally when it is visible. User info
 * lookups go through RequestBuilder with this service as receiver, and parseResponse picks the
 * response class by loader id.
 */
package us.dalsano.chat.fcm;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.UpdateNotificationRequest;
import us.dalsano.chat.connection.request.UserInfoNonTokenRequest;
import us.dalsano.chat.connection.response.UpdateNotificationResponse;
import us.dalsano.chat.connection.response.UserInfoNonTokenResponse;
import us.dalsano.chat.connection.response.UserInfoResponse;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.entity.NotificationMessage;
import us.dalsano.chat.newcall.base.MyCallManager;
import us.dalsano.chat.newcall.base.NewCallAction;
import us.dalsano.chat.service.NotificationAppManager;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.NotificationUtils;
import us.dalsano.chat.util.RegionUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Receives FCM messages and refreshed registration tokens
 */
public class FcmMessageService extends FirebaseMessagingService implements ResponseReceiver {

    public static final String TAG = "FCM message";
    /**
     * Action to notify that there is a message received
     * Always use LocalBroadcastManager.getInstance(yourContext).sendBroadcast(intent) to send
     */
    public static final String ACTION_FCM_RECEIVE_MESSAGE = "us.dalsano.chat.fcm.receive";
    /**
     * Extra name to pass with ACTION_FCM_RECEIVE_MESSAGE
     * The data is the received NotificationMessage
     */
    public static final String EXTRA_NOTIFICATION_MESSAGE = "com_application_fcm_message";
    /**
     * parseResponse tells requests apart by these loader ids, so the two values must stay
     * distinct.
     */
    private static final int LOADER_ID_SEND_REGISTRATION_ID = 100;
    private static final int LOADER_USER_INFO_NON_TOKEN = 101;

    public FcmMessageService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        LogUtils.e(TAG, "[onMessageReceived] remoteMessage : " + message);
        LogUtils.e(TAG, "[onMessageReceived] remoteMessage.getNotification : " + message.getNotification());
        LogUtils.e(TAG, "[onMessageReceived] remoteMessage.getData : " + message.getData());
        // Only the data map is handled; the notification part is logged but not passed on.
        handleReceivedMessage(message.getData());
    }

    /**
     * Stores the new FCM registration token and sends it to the server
     * when the user is logged in.
     *
     * @param s The new token.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        LogUtils.i(TAG, "onTokenRefresh: " + s);

        // Save to preferences
        Preferences preferences = Preferences.getInstance();

        preferences.setFCMToken(s);
        preferences.saveGcmPerAppVersion(Utility.getAppVersion(this));

        String token = UserPreferences.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        UpdateNotificationRequest request = new UpdateNotificationRequest(token, s);

        // The receiver is null and the result of execute() is ignored, so a failed update is not
        // noticed here.
        RequestBuilder.getInstance().makeRequest(1, request, null, LOADER_ID_SEND_REGISTRATION_ID).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Notify that there is a message from the server
     */
    private void handleReceivedMessage(Map<String, String> messageJson) {

        UserPreferences userPreferences = UserPreferences.getInstance();
        // During a call every incoming message is dropped, including new call requests, before any
        // parsing or counter change.
        if (userPreferences.getInCallingProcess()) {
            return;
        }

        // Empty data or disabled notifications also drop the message. Because this check runs
        // first, NotificationMessage.newInstance only ever gets a non-empty map.
        if (messageJson.isEmpty() || !NotificationUtils.areNotificationsEnabled(this)) {
            return;
        }

        LogUtils.e(TAG, "message=" + messageJson);

        NotificationMessage message = NotificationMessage.newInstance(messageJson);

        int notiType = message.getNotiType();
        String[] logArgs = message.getLogArgs();

        // Types 63 and 62 take their own path, before the user and owner checks. For example,
        // notiType 62 starts a video call and 63 starts a voice call.
        int randomLimitChatType = 63;
        int videoCallRandom = 62;
        String userName = "";
        boolean isMessageChatRandom = notiType == randomLimitChatType
                || notiType == videoCallRandom;
        // The sender name is the first log argument when it is present and non-null; otherwise
        // userName stays empty.
        if (logArgs != null && logArgs.length > 0 && logArgs[0] != null) {
            userName = logArgs[0];
        }

        // Incoming call from a random chat user
        if (isMessageChatRandom) {
            UserInfoNonTokenRequest request = new UserInfoNonTokenRequest(message.getUserid());
            // The value returned by execute() is cast and used right away. This relies on
            // parseResponse building a UserInfoNonTokenResponse for LOADER_USER_INFO_NON_TOKEN.
            UserInfoNonTokenResponse userResponse = (UserInfoNonTokenResponse) RequestBuilder.getInstance().makeRequest(1, request, this, LOADER_USER_INFO_NON_TOKEN).execute();
            // A non-zero code starts no call. Either way the return below ends processing, so
            // random-chat calls never update counters, notify or broadcast.
            if (userResponse.getCode() == 0) {
                CallUserInfo callUserInfo = new CallUserInfo(message.getUserid(), userName, userResponse.getAvatarS3Url(),
                        userResponse.getAge(), message.getNotifyMessageCall());
                if (notiType == videoCallRandom) {
                    MyCallManager.getInstance().onReceivedVideoCall(new NewCallAction(), BaseApp.get().getApplicationContext(), callUserInfo);
                } else {
                    MyCallManager.getInstance().onReceivedVoiceCall(new NewCallAction(), BaseApp.get().getApplicationContext(), callUserInfo);
                }
            }
            return;
        }

        // Keeps only messages for the logged-in user. A user id must exist, the sender id must
        // differ from it ignoring case, and the owner id must equal it exactly.
        String userid = userPreferences.getUserId();
        if (TextUtils.isEmpty(userid)) {
            return;
        }

        if (userid.equalsIgnoreCase(message.getUserid())) {
            return;
        }

        if (!userid.equals(message.getOwnerId())) {
            return;
        }

        // For type 15 the message's image id is saved as the pending avatar, and processing
        // continues.
        if (notiType == 15) {
            userPreferences.savePendingAva(message.getImageId());
        }

        // Load sender info for these notification types
        if (notiType == 11
                || notiType == 60
                || notiType == 39
                || notiType == 38) {
            // For types 11, 60, 39 and 38, the avatar URLs come from a user info lookup and the
            // sender name from the first log argument.
            UserInfoNonTokenRequest request = new UserInfoNonTokenRequest(message.getUserid());
            UserInfoNonTokenResponse userResponse = (UserInfoNonTokenResponse) RequestBuilder.getInstance().makeRequest(1, request, this, LOADER_USER_INFO_NON_TOKEN).execute();
            message.setAvatarUrl(userResponse.getAvatarUrl());
            message.setSenderName(userName);
            message.setAvatar_s3_url(userResponse.getAvatarS3Url());
        }

        if (notiType == 23) {
            userPreferences.increaseUnreadMessage(1);
        }

        // Types 11 and 23 leave the general notification count alone; every other type raises it,
        // and type 4 also raises the favorited-me count. For 11 or 23, an online alert deducts the
        // online alert cost from the stored points. For example, 100 points with a cost of 20
        // leaves 80.
        if (notiType != 11 && notiType != 23) {
            userPreferences.increaseNotification();
            if (notiType == 4) {
                userPreferences.increaseFavoritedMe();
            }
        } else if (NotificationAppManager.isOnlineAlertNotification(message)) {
            userPreferences.saveNumberPoint(userPreferences.getNumberPoint() - Preferences.getInstance().getOnlineAlertPoints());
        }

        // Counters are already updated when this runs, so a message dropped here has still been
        // counted. An empty lockey ends processing unless notiType is 18.
        String lockey = message.getLockey();
        if (TextUtils.isEmpty(lockey) && notiType != 18) {
            // ignore message
            return;
        }

        // Voip calls are handled by the call manager
        if ("noti_voip_calling".equals(lockey) ||
                "noti_new_chat_msg_video".equals(lockey)) {
            // Only the call service is started; the message is neither shown nor broadcast.
            MyCallManager.getInstance().startCallService();
            return;
        }

        // With the app hidden, the badge is applied only when non-zero and a system notification
        // is shown instead of a broadcast.
        if (!BaseApp.isAppVisible()) {
            int badgeCount = message.getBadge();
            if (badgeCount != 0) {
                ShortcutBadger.applyCount(getApplicationContext(), message.getBadge());
            }
            NotificationAppManager manager = new NotificationAppManager(getApplicationContext());
            manager.showNotification(message);
            return;
        }
        // With the app visible no system notification is built, and in-app listeners get the
        // message through the local broadcast.
        sendBroadcastReceiveMessage(message);

    }

    private CallUserInfo fillDataCallUserInfo(NotificationMessage message, UserInfoResponse response) {
        CallUserInfo callUserInfo = new CallUserInfo();
        callUserInfo.setUserId(message.getUserid());
        callUserInfo.setNotifyMessage(message.getNotifyMessageCall());
        callUserInfo.setUserName(message.getLogArgs()[0]);
        callUserInfo.setAge(response.getAge());
        String url = response.getImgS3Url();
        if (url == null) {
            url = response.getImgS3UrlAndroid();
        }
        callUserInfo.setImgS3Url(url);
        callUserInfo.setJob(response.getHobby());
        callUserInfo.setAvatarId(response.getAvatarId());

        String regionId = response.getRegion();
        String regionName = RegionUtils.getInstance(this.getApplicationContext()).getRegionName(regionId);
        callUserInfo.setRegion(regionName);
        callUserInfo.setAboutMe(response.getAbout());
        return callUserInfo;
    }

    /**
     * Puts the message under EXTRA_NOTIFICATION_MESSAGE in an ACTION_FCM_RECEIVE_MESSAGE intent
     * delivered only inside the app through LocalBroadcastManager.
     */
    public void sendBroadcastReceiveMessage(NotificationMessage message) {

        Intent intent = new Intent(ACTION_FCM_RECEIVE_MESSAGE);
        intent.putExtra(EXTRA_NOTIFICATION_MESSAGE, message);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void startRequest(int loaderId) {

    }

    @Override
    public Response parseResponse(int loaderID, ResponseData responseData, int requestType) {
        // Only the two loader ids this service uses are recognized; any other id gives null.
        if (loaderID == LOADER_USER_INFO_NON_TOKEN) {
            return new UserInfoNonTokenResponse(responseData);
        } else if (loaderID == LOADER_ID_SEND_REGISTRATION_ID) {
            return new UpdateNotificationResponse(responseData);
        }
        return null;
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Null responses are ignored; any other response is only logged at debug level.
        if (response == null) {
            return;
        }
        Log.d(TAG, "receiveResponse000: " + response);
    }

    private String getPayload(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("aps")) {
                    return json.getString("aps");
                }
            } catch (JSONException e) {
                // not a JSON payload
            }
        }
        return null;
    }


}
