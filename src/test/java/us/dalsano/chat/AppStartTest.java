/*
 * Boots the app the way the launcher does and follows the route it takes, against local API, image
 * and chat servers started once for the class. One test walks a new user through sign-up and
 * registration to the main screen. The other seeds a registered user, with an avatar image on the
 * server, and checks that the main screen, the avatar and the tabs load. The helpers launch and
 * show activities, poll the main looper for asynchronous server answers, and save screenshots.
 */
package us.dalsano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import standin.api.ImageServer;
import standin.chat.ChatServer;
import us.dalsano.chat.ui.CustomActionBarActivity;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.mission.newbie_mission.NewMissionDialog;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The app's start as Android makes it: the manifest's launcher activity, then the screen it routes
 * to, with the stand-in servers up. Each route's first screen is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private static ApiServer api;
    private static ImageServer images;
    private static ChatServer chat;

    @BeforeClass
    public static void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        images = ImageServer.start(ImageServer.PORT, api);
        // The chat server admits a user only when the API server knows the token and the token
        // belongs to that user id; the api lock guards byToken against concurrent writes.
        chat = new ChatServer((user, token) -> {
            synchronized (api) {
                ApiServer.User known = api.byToken.get(token);
                return known != null && known.id.equals(user);
            }
        });
        chat.start(BuildConfig.CHAT_SERVER_PORT);
    }

    @AfterClass
    public static void stopServers() {
        // Stops the servers in reverse order of start; the image server was given the api
        // instance.
        chat.stop();
        images.stop();
        api.stop();
    }

    @Test
    public void aNewUserSignsUpAndReachesTheMainScreen() throws Exception {
        Intent route = launch();

        // With no saved user, the launcher routes to sign-up.
        assertEquals("us.dalsano.chat.ui.account.SignUpActivity", route.getComponent().getClassName());
        Activity signUp = show(route);
        screenshot(signUp, "new_user");
        UserPreferences pref = UserPreferences.getInstance();
        signUp.findViewById(R.id.btn_sign_up).performClick();
        CustomActionBarActivity register = (CustomActionBarActivity) show(next(signUp));
        ((TextView) register.findViewById(R.id.edt_name)).setText("Mai");
        register.findViewById(R.id.tbr_age).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The region picker needs the region groups loaded from the server, so the test waits
        // until the saved list is present and not empty ("[]").
        waitFor(() -> pref.getRegionGroupList() != null && !pref.getRegionGroupList().equals("[]"));
        register.findViewById(R.id.tbr_region).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) register.getNavigationManager().getActivePage().requireView()).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The bar's right button submits the registration, and next then waits for the screen the
        // server answer leads to.
        register.findViewById(R.id.cv_navigation_bar_btn_right).performClick();

        MainActivity main = (MainActivity) show(next(register));
        assertEquals("Mai", ((TextView) main.findViewById(R.id.main_menu_name)).getText().toString());
        // The saved token must map on the server to the saved user id, which shows the
        // registration reached the server.
        synchronized (api) {
            assertEquals(pref.getUserId(), api.byToken.get(pref.getToken()).id);
        }
        Fragment home = ((MainFragment) main.getNavigationManager().getActivePage()).getActiveTab();
        // A newly registered user is shown the missions dialog on the home tab.
        assertTrue(home.getChildFragmentManager().findFragmentByTag("dialog_mission") instanceof NewMissionDialog);
    }

    @Test
    public void aSignedInUserGetsTheMainScreenWithItsTabs() throws Exception {
        JsonObject signUp = new JsonObject();
        signUp.addProperty("user_name", "Anna");
        ApiServer.User user = api.register(signUp);
        synchronized (api) {
            // A 100 by 60 red PNG stored under the avatar id the preferences point to.
            api.images.put("avatar-anna", png(100, 60, Color.RED));
        }
        UserPreferences pref = UserPreferences.getInstance();
        pref.saveUserId(user.id);
        pref.saveToken(user.token);
        pref.saveUserName("Anna");
        pref.saveAvaId("avatar-anna");
        // A finished-register flag of 1 makes the launcher route straight to the main screen, as
        // the assertion below checks.
        pref.saveFinishRegister(1);

        Intent route = launch();

        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        MainActivity main = (MainActivity) show(route);
        // Waits until the avatar shows the red image; the test expects it at 60 pixels wide, the
        // short side of the 100 by 60 source, with a transparent corner.
        Bitmap avatar = waitForImage(main.findViewById(R.id.main_menu_avatar), Color.RED);
        assertEquals(60, avatar.getWidth());
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
        screenshot(main, "signed_in_user");
        MainFragment page = (MainFragment) main.getNavigationManager().getActivePage();
        // Home starts selected, and a click on the timeline tab moves the selection.
        assertTrue(page.requireView().findViewById(R.id.main_tab_home).isSelected());
        page.requireView().findViewById(R.id.main_tab_timeline).performClick();
        assertTrue(page.requireView().findViewById(R.id.main_tab_timeline).isSelected());
    }

    /** Starts the activity the launcher intent resolves to and returns the intent it sends on. */
    private static Intent launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolves the launcher activity from the manifest, as Android would, instead of naming a
        // class.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // The launcher activity only routes: it must finish at once, and the intent it started is
        // the route.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the routed screen. */
    private static Activity show(Intent route) throws Exception {
        Class<? extends Activity> screen =
                Class.forName(route.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, route).setup().get();
        // Runs the tasks the new screen posted, so its first state is drawn before any check.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap is the decor view's laid-out size, so the screenshot covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + activity.getClass().getSimpleName() + ", screenshot "
                + file.getAbsolutePath());
    }

    /** The screen the activity starts next, once its server calls have answered. */
    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand back the intent it took, because the shadow
        // removes an intent from its queue when it returns it.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling and a 10 ms sleep, about five seconds, then fails with "timed
        // out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The view's bitmap once its centre has the colour of the image loaded into it. */
    private static Bitmap waitForImage(ImageView view, int color) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Samples only the centre pixel, so rounded or cropped edges do not affect the
                // match.
                if (bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == color) {
                    return bitmap;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no image loaded");
    }

    /**
     * A solid-colour PNG at full quality, used as an image the server can serve.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
