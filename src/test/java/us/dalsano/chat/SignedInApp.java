package us.dalsano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.SplashActivity;
import us.dalsano.chat.ui.account.SignUpActivity;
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

    /** A sign-up of an adult user of the other system (user type 0), whom logIn can sign in. */
    public static JsonObject otherSystemProfile(String name) {
        JsonObject profile = profile(name);
        profile.addProperty("bir", "19950101");
        profile.addProperty("fb_id", "mocom-" + name.toLowerCase());
        profile.addProperty("user_type", 0);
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

    /**
     * Signs the user in through the app's login, as one whose account the server links to the other
     * system's id (its "fb_id"), and opens the main screen the login leads to.
     */
    public static MainActivity logIn(ApiServer.User user) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        signUp.findViewById(R.id.btn_login).performClick();
        // The other system's login page hands back its account id: the test plays that page.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("mocom_id", user.profile.get("fb_id").getAsString()));
        waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent route = shadowOf(signUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, route).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The list laid out on a screen of 480 by 4000 pixels, and its row at the position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Answers the missions dialog a new user meets on the home tab with one of its buttons. */
    public static void answerMissionsDialog(MainActivity main, int button) {
        Fragment home = ((MainFragment) main.getNavigationManager().getActivePage()).getActiveTab();
        ((DialogFragment) home.getChildFragmentManager().findFragmentByTag("dialog_mission")).requireView()
                .findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, as the screens' answers come from other threads;
     * gives up after a minute, which a cold machine under load may need.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !condition.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the activity to start a screen of the class (it may start others before). */
    public static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
