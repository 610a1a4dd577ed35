/*
 * Each test starts a fresh ApiServer, registers a user with an empty profile and saves that user's
 * token and id in UserPreferences so that BuyPointActivity acts as the user; the server is stopped
 * after the test. buyFirstPackage builds the activity, polls until its package adapter exists and
 * clicks the price on row 1. Without PlayStore.payNextPurchase, the purchase lands in the server's
 * failed purchases and the points stay 0. With it, the activity finishes and both the server and
 * the local points read 20000.
 */
package us.dalsano.chat.ui.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.android.billingclient.api.PlayStore;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.api.ApiServer;
import us.dalsano.chat.R;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The point store lists the server's packages; a purchase adds points only when the store paid it. */
@RunWith(RobolectricTestRunner.class)
public class BuyPointTest {
    private ApiServer server;
    private ApiServer.User user;

    @Before
    public void signIn() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
        user = server.register(new JsonObject());
        // The token and id must be saved before the activity is built, so that its first request
        // is made as this user.
        UserPreferences.getInstance().saveToken(user.token);
        UserPreferences.getInstance().saveUserId(user.id);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private BuyPointActivity buyFirstPackage() throws Exception {
        ActivityController<BuyPointActivity> controller = Robolectric.buildActivity(BuyPointActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.activity_buy_point_list);
        PointOneLiveAdapter adapter = waitForPackages(controller.get());
        // caption row, then the biggest package
        assertEquals(server.points.packages.size() + 2, adapter.getCount());
        // Clicks the price on row 1, the first row after the caption, which starts the purchase.
        adapter.getView(1, null, list).findViewById(R.id.item_point_package_price).performClick();
        return controller.get();
    }

    private static PointOneLiveAdapter waitForPackages(BuyPointActivity activity) throws Exception {
        // Polls for up to 500 rounds, about five seconds, idling the looper and sleeping 10 ms
        // between rounds. If the adapter never appears, it returns null and the caller fails on
        // getCount.
        for (int i = 0; i < 500 && activity.pointOneLiveAdapter == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity.pointOneLiveAdapter;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Gives up silently after 500 rounds; the asserts that follow then report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void anUnpaidPurchaseAddsNoPoints() throws Exception {
        buyFirstPackage();

        idleUntil(() -> !server.failedPurchases.isEmpty());
        assertEquals(1, server.failedPurchases.size());
        assertEquals(0, user.points);
    }

    @Test
    public void aPaidPurchaseIsConfirmedAndThePointsGrow() throws Exception {
        // This must be called before the click, so that the purchase this test starts is the one
        // that gets paid.
        PlayStore.payNextPurchase();
        BuyPointActivity activity = buyFirstPackage();

        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // 20000 is the point value of the package on row 1 in the server's data, and the app's
        // local count must match it.
        assertEquals(20000, user.points);
        assertEquals(20000, UserPreferences.getInstance().getNumberPoint());
    }
}
