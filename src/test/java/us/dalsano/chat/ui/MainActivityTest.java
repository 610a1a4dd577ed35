/*
 * Checks MainActivity's page navigation under Robolectric: back presses first offered to the
 * active page, the action bar's left button on a page and on the root, and the location error
 * dialog followed by a recreate. Each test builds its own activity and calls idle after each step
 * so queued main-looper work runs before the checks.
 */
package us.dalsano.chat.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.dalsano.chat.SignedInApp.waitUntil;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.dalsano.chat.R;
import us.dalsano.chat.interfaces.BackCallBack;
import us.dalsano.chat.navigationmanager.NavigationManager;

/** Pages over the main screen: back and the action bar's left button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void backLetsThePageAnswerFirstThenClosesItThenTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationManager pages = activity.getNavigationManager();
        // AskingPage keeps the first back press and lets later ones through.
        AskingPage page = new AskingPage();
        pages.replacePage(page);
        idle();

        // The page keeps this press, so it stays active.
        activity.onBackPressed();
        idle();
        assertSame(page, pages.getActivePage());

        // The second press pops the page back to the root MainFragment, and the app stays open.
        activity.onBackPressed();
        idle();
        assertTrue(pages.getActivePage() instanceof MainFragment);
        assertFalse(activity.isFinishing());

        // Back on the root page finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLeftButtonGoesBackFromAPageAndOpensTheMenuOnTheRoot() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getNavigationManager().replacePage(new BaseFragment());
        idle();
        View left = activity.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_img_left);

        // On a pushed page the left button goes back to the root.
        left.performClick();
        idle();
        assertTrue(activity.getNavigationManager().getActivePage() instanceof MainFragment);

        // On the root the same button opens the drawer, which animates; each round advances 16 ms
        // of looper time and draws the window, up to 100 rounds, 1.6 seconds.
        left.performClick();
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        View decor = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(frame);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void onAPhoneWithoutPlayServicesTheLocationErrorShowsAndTurningThePhoneKeepsTheScreen() throws Exception {
        // Granting location lets the activity go on to its location check, whose error shows as
        // the LocationUtils dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("LocationUtils") instanceof DialogFragment);

        // Recreate plays a turn of the phone; the root page must come back.
        screen.recreate();
        idle();
        assertTrue(screen.get().getNavigationManager().getActivePage() instanceof MainFragment);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page that keeps the first back press for itself. */
    public static class AskingPage extends BaseFragment implements BackCallBack {
        private boolean mAsked;

        /**
         * Returns true on the first call and false after, and the first back press of the test
         * shows that true keeps the press on the page.
         */
        @Override
        public boolean callBack() {
            boolean first = !mAsked;
            mAsked = true;
            return first;
        }
    }
}
