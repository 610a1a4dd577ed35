package us.dalsano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.api.ApiServer;
import standin.api.ImageServer;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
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

    @BeforeClass
    public static void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        images = ImageServer.start(ImageServer.PORT, api);
    }

    @AfterClass
    public static void stopServers() {
        images.stop();
        api.stop();
    }

    @Test
    public void aNewUserIsSentToSignUp() throws Exception {
        Intent route = launch();

        assertEquals("us.dalsano.chat.ui.account.SignUpActivity", route.getComponent().getClassName());
        show(route, "new_user");
    }

    @Test
    public void aSignedInUserGetsTheMainScreenWithItsTabs() throws Exception {
        UserPreferences pref = UserPreferences.getInstance();
        pref.saveUserId("1000");
        pref.saveUserName("Anna");
        pref.saveFinishRegister(1);

        Intent route = launch();

        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        MainActivity main = (MainActivity) show(route, "signed_in_user");
        MainFragment page = (MainFragment) main.getNavigationManager().getActivePage();
        assertTrue(page.requireView().findViewById(R.id.main_tab_home).isSelected());
        page.requireView().findViewById(R.id.main_tab_timeline).performClick();
        assertTrue(page.requireView().findViewById(R.id.main_tab_timeline).isSelected());
    }

    /** Starts the activity the launcher intent resolves to and returns the intent it sends on. */
    private static Intent launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the routed screen and saves a screenshot of it; a screen not in the build yet is named. */
    private static Activity show(Intent route, String name) throws Exception {
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(route.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println(name + ": routed to " + route.getComponent().getClassName()
                    + ", which is not in the build yet");
            return null;
        }
        Activity activity = Robolectric.buildActivity(screen, route).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + screen.getSimpleName() + ", screenshot " + file.getAbsolutePath());
        return activity;
    }
}
