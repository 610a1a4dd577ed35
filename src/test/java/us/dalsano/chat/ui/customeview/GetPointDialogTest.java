/*
 * Checks that point pop-ups held by ApiServer show on the home screen and on the buy-point store,
 * with their pictures served by ImageServer. Each test starts both servers, adds pop-ups through
 * addPopUp, signs a user in, and stops the servers in finally even on failure. addPopUp stores a
 * picture and a pop-up record with a location and user type. shown polls a screen's fragments
 * until a GetPointDialog is there and visible, since its view stays hidden until the picture
 * loads.
 */
package us.dalsano.chat.ui.customeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.dalsano.chat.SignedInApp.started;
import static us.dalsano.chat.SignedInApp.waitUntil;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;
import standin.api.ImageServer;
import us.dalsano.chat.R;
import us.dalsano.chat.SignedInApp;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.point.BuyPointActivity;

/** The point pop-ups the server holds show with their picture on the home screen and on the store it leads to. */
@RunWith(RobolectricTestRunner.class)
public class GetPointDialogTest {

    @Test
    public void thePopUpsOfTheServerShowOnTheHomeScreenAndOnTheStoreItLeadsTo() throws Exception {
        // Both servers run on fixed ports, so each test stops them in finally for the next one.
        ApiServer server = ApiServer.start(ApiServer.PORT);
        ImageServer images = ImageServer.start(ImageServer.PORT, server);
        try {
            // one on the home screen (location 0), one on the store (1), for viewers
            for (int location = 0; location <= 1; location++) {
                // Location 0 is the home screen and 1 the store; user type 1 throughout.
                addPopUp(server, location, 1);
            }
            // Anna is signed in from saved preferences rather than through the login.
            MainActivity main = SignedInApp.start(server.register(SignedInApp.profile("Anna")));
            Fragment home = ((MainFragment) main.getNavigationManager().getActivePage()).getActiveTab();

            // The home pop-up's get_point button starts the store; started skips any other screens
            // started first.
            shown(home.getChildFragmentManager()).requireView().findViewById(R.id.get_point).performClick();
            BuyPointActivity buy = Robolectric.buildActivity(BuyPointActivity.class,
                    started(main, BuyPointActivity.class)).setup().get();
            // The store shows its own pop-up, which must become visible too.
            shown(buy.getSupportFragmentManager());
        } finally {
            images.stop();
            server.stop();
        }
    }

    @Test
    public void theStoresPopUpOpensTheBuyPointPageForAUserOfTheOtherSystem() throws Exception {
        ApiServer server = ApiServer.start(ApiServer.PORT);
        ImageServer images = ImageServer.start(ImageServer.PORT, server);
        try {
            // Only a store pop-up, for user type 0, Mia's type.
            addPopUp(server, 1, 0);
            ApiServer.User mia = server.register(SignedInApp.otherSystemProfile("Mia"));
            // Mia signs in through the other system's login, as her account has an fb_id.
            MainActivity main = SignedInApp.logIn(mia);

            // The buy-point entry on the main page opens the store.
            main.getNavigationManager().getActivePage().requireView().findViewById(R.id.main_buy_point).performClick();
            BuyPointActivity buy = Robolectric.buildActivity(BuyPointActivity.class,
                    started(main, BuyPointActivity.class)).setup().get();
            shown(buy.getSupportFragmentManager()).requireView().findViewById(R.id.get_point).performClick();
            // The web view may not exist until the click takes effect, so the wait covers both it
            // and a loaded URL.
            waitUntil(() -> buy.findViewById(R.id.webview) != null
                    && shadowOf((WebView) buy.findViewById(R.id.webview)).getLastLoadedUrl() != null);
            // The page loaded must be the point page with Mia's token as its sid.
            assertTrue(shadowOf((WebView) buy.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/point?sid=" + mia.token));
        } finally {
            images.stop();
            server.stop();
        }
    }

    /** A pop-up with its picture, at the location (0 home, 1 store), for the user type. */
    private static void addPopUp(ApiServer server, int location, int userType) {
        // The picture is stored under the same id the pop-up record names in image_id.
        server.images.put("popup1", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mMwTpv5HxkzkC4AAJPoIxEwvdC2AAAAAElFTkSuQmCC"));
        JsonObject popup = new JsonObject();
        popup.addProperty("image_id", "popup1");
        popup.addProperty("location", location);
        popup.addProperty("user_type", userType);
        // The record is the one the server serves to the app.
        server.points.popups.add(popup);
    }

    /** The pop-up the screen shows, once its picture has come. */
    private static GetPointDialog shown(FragmentManager screen) throws InterruptedException {
        // The array lets the lambda keep the dialog; with more than one, the last found wins.
        GetPointDialog[] dialog = new GetPointDialog[1];
        waitUntil(() -> {
            for (Fragment shown : screen.getFragments()) {
                if (shown instanceof GetPointDialog) {
                    dialog[0] = (GetPointDialog) shown;
                }
            }
            // The dialog counts as shown only once its view is visible, which means its picture
            // has arrived.
            return dialog[0] != null && dialog[0].requireView().getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, dialog[0].requireView().getVisibility());
        return dialog[0];
    }
}
