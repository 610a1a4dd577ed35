/*
 * On a token refresh, asks FirebaseMessaging for the current token asynchronously. It saves that
 * token and the app version in Preferences. Only when a session token exists does it send both
 * tokens to the server through RequestBuilder. Of the ResponseReceiver callbacks, only
 * parseResponse returns anything.
 */
package us.dalsano.chat.fcm;

import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.Loader;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.UpdateNotificationRequest;
import us.dalsano.chat.connection.response.UpdateNotificationResponse;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The Application's InstanceID Service
 */
public class FcmInstanceIdService extends FirebaseMessagingService implements ResponseReceiver {

    private static final String TAG = "FCM InstanceId";

    private static final int LOADER_ID_SEND_REGISTRATION_ID = 100;

    /**
     * Fetches the current FCM registration token, stores it and sends it to the server
     * when the user is logged in.
     *
     * @param token The new token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token saved and sent comes from the getToken() task result, not from the method
        // argument. A failed task is logged, and then nothing is saved or sent.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new registration token
                    String fcmToken = task.getResult();

                    LogUtils.i(TAG, "onTokenRefresh: " + fcmToken);

                    // Save to preferences
                    Preferences preferences = Preferences.getInstance();

                    preferences.setFCMToken(fcmToken);
                    // The app version from Utility.getAppVersion is stored together with the new
                    // token.
                    preferences.saveGcmPerAppVersion(Utility.getAppVersion(this));

                    // With a null or empty session token, the token stays only in preferences and
                    // no server request is made.
                    String sessionToken = UserPreferences.getInstance().getToken();
                    if (TextUtils.isEmpty(sessionToken)) {
                        return;
                    }

                    UpdateNotificationRequest request = new UpdateNotificationRequest(sessionToken, fcmToken);

                    // The receiver argument is null and the value returned by execute() is not
                    // read, so the outcome of the update is not checked here.
                    RequestBuilder.getInstance().makeRequest(1, request, null, LOADER_ID_SEND_REGISTRATION_ID).execute();
                });
    }

    @Override
    public void startRequest(int loaderId) {

    }

    @Override
    public Response parseResponse(int loaderID, ResponseData responseData, int requestType) {
        // Any loader id or request type yields an UpdateNotificationResponse built from the raw
        // data.
        return new UpdateNotificationResponse(responseData);
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
    }
}
