package us.dalsano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.SplashActivity;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The app as a signed-in user starts it, for the tests of its screens. */
public final class SignedInApp {
    private SignedInApp() {
    }

    /** A sign-up of the stand-in server with the user's name. */
    public static JsonObject profile(String name) {
        JsonObject profile = new JsonObject();
        profile.addProperty("user_name", name);
        return profile;
    }

    /** Signs the user in on this device and starts the app from its launcher, which opens the main screen. */
    public static MainActivity start(ApiServer.User user) {
        UserPreferences pref = UserPreferences.getInstance();
        pref.saveUserId(user.id);
        pref.saveToken(user.token);
        pref.saveUserName(user.profile.get("user_name").getAsString());
        pref.saveFinishRegister(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent route = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, route).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper until the condition holds, as the screens' answers come from other threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
