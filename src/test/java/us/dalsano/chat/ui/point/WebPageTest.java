/*
 * Each test starts its own ApiServer, registers a user with an empty profile, saves the user's
 * token and id in UserPreferences and stops the server afterwards. idleUntil polls a supplier
 * until it gives a non-null value and returns that value. The first test puts the terms-of-service
 * WebViewFragment on MainActivity's navigation and checks the HTML loaded into its WebView. The
 * second opens FreePointGetActivity, checks that the loaded URL carries the user's token as sid,
 * and waits for the points to reach UserPreferences.
 */
package us.dalsano.chat.ui.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.api.ApiServer;
import us.dalsano.chat.R;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.point.freepoint.FreePointGetActivity;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The server's web pages in WebViewFragment: a static page, and the free-point page with the session. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private ApiServer server;
    private ApiServer.User user;

    @Before
    public void signIn() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
        user = server.register(new JsonObject());
        UserPreferences.getInstance().saveToken(user.token);
        UserPreferences.getInstance().saveUserId(user.id);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the looper and sleeps 10 ms between tries, for at most 500 rounds, then returns the
     * last value, which is still null on a timeout.
     */
    private static <T> T idleUntil(Supplier<T> value) throws Exception {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value.get();
    }

    @Test
    public void theTermsOfServiceComeFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getNavigationManager().replacePage(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_TERM_OF_SERVICE));

        // The WebView does not exist until the fragment's view is created, and getLastLoadData is
        // null until loadData has been called, so both cases yield null and keep the polling
        // going.
        ShadowWebView.LoadData page = idleUntil(() -> activity.findViewById(R.id.webview) == null ? null
                : shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadData());
        // The page body reaches loadData Base64-encoded, so it is decoded as UTF-8 before the
        // heading is looked for.
        assertTrue(new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8).contains("<h1>Terms of Service</h1>"));
    }

    @Test
    public void theFreePointPageOpensWithTheSessionAndThePointsGrantedAreShown() throws Exception {
        // The server's points are set before the activity starts, so 300 is what the app should
        // later store.
        user.points = 300;
        Activity activity = Robolectric.buildActivity(FreePointGetActivity.class).setup().get();

        String url = idleUntil(() -> shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("https://webview.service.example/bonus/?sid=" + user.token, url);
        // Maps false to null so that idleUntil keeps polling until the stored points equal 300.
        idleUntil(() -> UserPreferences.getInstance().getNumberPoint() == 300 ? true : null);
        assertEquals(300, UserPreferences.getInstance().getNumberPoint());
    }
}
