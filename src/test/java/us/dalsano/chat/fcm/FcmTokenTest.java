/*
 * Registers a user on a fresh ApiServer, saves that user's token, hands a new push token to
 * FcmInstanceIdService.onNewToken and idles the main looper. It then checks that the token kept in
 * Preferences equals the notify_token on the user's server profile.
 */
package us.dalsano.chat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/** A new push token, as the system hands it to the app's token service, reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class FcmTokenTest {
    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void aSignedInUsersNewTokenIsRegisteredWithTheServer() {
        ApiServer.User user = api.register(new JsonObject());
        UserPreferences.getInstance().saveToken(user.token);

        // The assertion compares against whatever token Preferences holds afterwards, not against
        // the literal passed here.
        Robolectric.buildService(FcmInstanceIdService.class).create().get().onNewToken("refreshed");
        shadowOf(Looper.getMainLooper()).idle();

        String token = Preferences.getInstance().getFCMToken();
        assertNotNull(token);
        // The server's threads write the profile, so it is read while holding the server's lock.
        synchronized (api) {
            assertEquals(token, ApiServer.str(user.profile, "notify_token"));
        }
    }
}
