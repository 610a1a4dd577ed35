/*
 * Exercises the home tab's people list and the footprint and visitor lists under Robolectric,
 * against a local API server that is started before each test and stopped after it. Each test
 * registers users on that server, starts the app signed in as one of them through SignedInApp, and
 * then drives the views directly. Network replies arrive asynchronously, so every check goes
 * through waitFor, which advances the main looper and then briefly sleeps until the expected state
 * appears.
 */
package us.dalsano.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import us.dalsano.chat.Config;
import us.dalsano.chat.R;
import us.dalsano.chat.SignedInApp;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;

/** The home tab's people lists and the footprint lists, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PeopleListsTest {
    /**
     * Created fresh for each test by startServer; anna and bob are registered before any test body
     * runs.
     */
    private ApiServer api;
    private ApiServer.User anna;
    private ApiServer.User bob;

    @Before
    public void startServer() throws Exception {
        // The port is fixed, so stopServer has to run before the next test can start another
        // server on it.
        api = ApiServer.start(ApiServer.PORT);
        anna = api.register(SignedInApp.profile("Anna"));
        bob = api.register(SignedInApp.profile("Bob"));
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void homeListsEveryoneAndAPullReloadsAndRunsTheChecks() throws Exception {
        api.register(SignedInApp.profile("Carl"));
        MainActivity main = SignedInApp.start(anna);
        HomeFragment home = (HomeFragment) ((MainFragment) main.getNavigationManager().getActivePage()).getActiveTab();
        main.getCustomActionBar().getTabLayout().getTabAt(Config.TAB_ALL).select();
        RecyclerSwipeRefreshView all = ((PeopleListFragment) home.homePagerAdapter
                .instantiateItem(home.viewPager, Config.TAB_ALL)).requireView().findViewById(R.id.grid_people_list);
        // Anna, Bob and Carl are registered but only 2 rows are expected, so the signed-in user is
        // left out of her own list.
        waitFor(() -> count(all) == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_buy_point).getVisibility());

        api.register(SignedInApp.profile("Dan"));
        // A boolean in the user preferences file is set before the pull; the assertions after the
        // reload show both buy-point views hidden once it is on.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", 0).edit()
                .putBoolean("review_mode", true).commit();
        all.onRefresh();
        // Dan was added after the first load, so only the pull can raise the count from 2 to 3.
        waitFor(() -> count(all) == 3);
        assertEquals(View.GONE, main.findViewById(R.id.btn_buy_point).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_buy_point).getVisibility());

        // the server has ended the session: the pull's error stops its spinner
        synchronized (api) {
            api.byToken.remove(anna.token);
        }
        all.onRefresh();
        // With Anna's token gone the request fails, and the test only checks that the refresh
        // indicator is turned off.
        waitFor(() -> !all.isRefreshing());
    }

    @Test
    public void aProfileOpenedShowsInMyFootprintsAndInTheirVisitors() throws Exception {
        MainActivity main = SignedInApp.start(anna);
        main.showProfile(bob.id);
        // Waiting for Bob's name on the profile screen makes sure the profile was loaded before
        // the history lists are read.
        waitFor(() -> "Bob".contentEquals(((TextView) main.findViewById(R.id.my_profile_name)).getText()));
        HistoryFragment history = openHistory(main);
        RecyclerView visitors = list(history, R.id.fragment_connection_tab_visitors);
        // Anna has no visitors, but her own-history badge must be shown and, below, must read 1
        // for the single profile she opened.
        waitFor(() -> visitors.getAdapter().getItemCount() == 0 && history.tvNumMyHistory.getVisibility() == View.VISIBLE);
        assertEquals("1", history.tvNumMyHistory.getText().toString());
        history.getTabHost().setCurrentTab(HistoryFragment.TAB_MY_HISTORY_INDEX);
        RecyclerView footprints = list(history, R.id.fragment_connection_tab_my_history);
        waitFor(() -> footprints.getAdapter().getItemCount() == 1);
        // The row's text is the name followed by "0" and the string resource yo.
        assertEquals("Bob 0" + main.getString(R.string.yo), name(footprints));

        // A second app instance signed in as Bob must list Anna among his visitors.
        MainActivity bobsApp = SignedInApp.start(bob);
        RecyclerView bobsVisitors = list(openHistory(bobsApp), R.id.fragment_connection_tab_visitors);
        waitFor(() -> bobsVisitors.getAdapter().getItemCount() == 1);
        assertEquals("Anna 0" + main.getString(R.string.yo), name(bobsVisitors));
    }

    /** From the main menu, as the user opens it. */
    private static HistoryFragment openHistory(MainActivity main) {
        // The idle lets the navigation triggered by the menu click run before the active page is
        // read.
        main.findViewById(R.id.main_menu_footprints).performClick();
        idle();
        return (HistoryFragment) main.getNavigationManager().getActivePage();
    }

    private static RecyclerView list(HistoryFragment history, int tab) {
        idle();
        // The tab id names the tab's container, and the recycler is found inside the
        // RecyclerSwipeRefreshView placed within it.
        return ((RecyclerSwipeRefreshView) history.requireView().findViewById(tab).findViewById(R.id.recycler_swipe))
                .getRecyclerView();
    }

    private static int count(RecyclerSwipeRefreshView list) {
        // Returns -1 while no adapter is attached yet, so waitFor keeps polling instead of failing
        // with a null pointer.
        return list.getRecyclerView().getAdapter() == null ? -1 : list.getRecyclerView().getAdapter().getItemCount();
    }

    private static String name(RecyclerView list) {
        // Needs row 0 to be laid out; if there is no view holder at that position, this throws.
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_people_connection_name)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times; each round advances the main looper by 50 ms of simulated time and
     * then sleeps 10 ms of real time so the server threads can answer, for at most about 15 s
     * simulated and 3 s of sleeping.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
