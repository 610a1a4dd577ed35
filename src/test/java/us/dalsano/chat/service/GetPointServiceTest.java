/*
 * Gives a registered user 300 points on ApiServer, runs GetPointService.onHandleWork directly with
 * an empty Intent and checks that UserPreferences then holds the same count.
 */
package us.dalsano.chat.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Points the server granted (free points) reach the app through the service. */
@RunWith(RobolectricTestRunner.class)
public class GetPointServiceTest {

    @Test
    public void theServiceStoresThePointsTheServerCounts() throws Exception {
        ApiServer server = ApiServer.start(ApiServer.PORT);
        try {
            ApiServer.User user = server.register(new JsonObject());
            // Set after registering but before the service asks the server, so the service reads
            // 300.
            user.points = 300;
            UserPreferences.getInstance().saveToken(user.token);

            // onHandleWork runs on the test thread, so the assertion follows its return without
            // any looper pumping.
            Robolectric.buildService(GetPointService.class).create().get().onHandleWork(new Intent());

            assertEquals(300, UserPreferences.getInstance().getNumberPoint());
        } finally {
            server.stop();
        }
    }
}
