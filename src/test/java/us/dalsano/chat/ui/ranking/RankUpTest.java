/*
 * Starts a new API server and chat server for each test and connects the API server's ranking to
 * the chat server, so a rank change reaches the app over the chat connection. The test waits for
 * the chat service to report authentication, then buys the package at list position 2 with the
 * next store purchase marked paid. It then checks the RankUpDialog's rank text and recreates the
 * activity with the dialog on screen.
 */
package us.dalsano.chat.ui.ranking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.PlayStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import standin.chat.ChatServer;
import us.dalsano.chat.BuildConfig;
import us.dalsano.chat.R;
import us.dalsano.chat.SignedInApp;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.service.ChatService;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.point.BuyPointActivity;

/** Anna, signed in with the chat service connected, buys points past a rank: the chat server tells her screens. */
@RunWith(RobolectricTestRunner.class)
public class RankUpTest {
    private ApiServer api;
    private ChatServer chat;
    /**
     * Kept so the teardown can destroy the service; it stays null when a test fails before
     * building it.
     */
    private ServiceController<ChatService> service;

    @Before
    public void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        // The chat server accepts a user only when the token is registered and belongs to that
        // same user id; the lookup holds the API server's lock.
        chat = new ChatServer((user, token) -> {
            synchronized (api) {
                return api.byToken.containsKey(token) && api.byToken.get(token).id.equals(user);
            }
        });
        // Connected before the chat server starts, so rank changes have somewhere to go from the
        // first connection.
        api.ranking.connect(chat);
        chat.start(BuildConfig.CHAT_SERVER_PORT);
    }

    @After
    public void stopServers() {
        // Skipped when the service was never built.
        if (service != null) {
            service.destroy();
        }
        chat.stop();
        api.stop();
    }

    @Test
    public void aPaidPurchasePastARankShowsTheNewRank() throws Exception {
        MainActivity main = SignedInApp.start(api.register(SignedInApp.profile("Anna")));
        // Counted down by any authentication broadcast from the chat manager.
        CountDownLatch authenticated = new CountDownLatch(1);
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                authenticated.countDown();
            }
        }, new IntentFilter(ChatManager.ACTION_AUTHENTICATION));
        // The service is built from the Intent main started, and only created.
        service = Robolectric.buildService(ChatService.class, shadowOf(main).getNextStartedService()).create();
        // The purchase must wait for authentication, or the rank message could have no session to
        // reach.
        waitUntil(() -> authenticated.getCount() == 0);

        PlayStore.payNextPurchase();
        ListView packages = Robolectric.buildActivity(BuyPointActivity.class).setup().get()
                .findViewById(R.id.activity_buy_point_list);
        // A count above 2 means at least one package is listed past the two leading rows.
        waitUntil(() -> packages.getAdapter() != null && packages.getAdapter().getCount() > 2);
        // the header, the caption row, then the biggest package: 20000 points, from Beginner to Regular
        packages.getAdapter().getView(2, null, packages).findViewById(R.id.item_point_package_price).performClick();

        // The dialog arrives through the chat connection, so the test polls for it by its tag.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("RankUpDialog") != null);
        RankUpDialog dialog = (RankUpDialog) main.getSupportFragmentManager().findFragmentByTag("RankUpDialog");
        assertEquals(main.getString(R.string.rank_up_beginner_regular),
                ((TextView) dialog.requireView().findViewById(R.id.tv_rank_name)).getText().toString());
        // the phone turns: the screen is made again with the dialog on it
        main.recreate();
        // Idling lets the recreation finish; the test passes if nothing throws while the dialog is
        // restored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 1000 rounds of idling the main looper, checking, then sleeping 10 ms, so about 10
     * seconds plus idle time before it fails with "timed out". Idling before each check runs
     * posted work that can make the condition true, and the sleep gives other threads time.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
