/*
 * Runs the signed-in app under Robolectric against one API server shared by the class, and checks
 * where the app sends a user. A comment the user lacks the points for opens the point store dialog
 * for a normal profile. For an other-system profile it loads a web page ending in "/point?sid="
 * plus the token. A new user's finished home tutorial starts the free-point page, which loads
 * "/bonus/?sid=" plus the token, and a queued news item then shows as a NewsDialog.
 */
package us.dalsano.chat.ui.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.dalsano.chat.SignedInApp.started;
import static us.dalsano.chat.SignedInApp.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import com.google.gson.JsonObject;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.api.ApiServer;
import us.dalsano.chat.R;
import us.dalsano.chat.SignedInApp;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragment;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.notification.list_news.NewsDialog;
import us.dalsano.chat.ui.point.freepoint.FreePointGetActivity;

/** The point store and the free-point page where the app leads a user to them. */
@RunWith(RobolectricTestRunner.class)
public class PointRoutesTest {
    /**
     * Static, so every test in the class talks to one server and its state carries over between
     * tests.
     */
    private static ApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before the first test, on the fixed ApiServer.PORT.
        api = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once after the last test.
        api.stop();
    }

    @Test
    public void aCommentWithoutEnoughPointsOpensTheStoreWithTheServersPackages() throws Exception {
        MainActivity main = SignedInApp.start(api.register(SignedInApp.profile("Anna")));
        commentOnBensPostWithoutThePoints(main);

        // The Intent that main started for the store dialog; the test builds the activity from it
        // rather than from a new Intent.
        Intent store = started(main, BuyPointDialogActivity.class);
        // The default 0 is returned when the extra is missing, so a store opened without an action
        // type fails here too.
        assertEquals(5, store.getIntExtra(BuyPointActivity.PARAM_ACTION_TYPE, 0));
        // Built from the captured Intent so the dialog sees the same extras; setup takes it
        // through create, start and resume.
        BuyPointDialogActivity dialog = Robolectric.buildActivity(BuyPointDialogActivity.class, store).setup().get();
        // The adapter only appears once the packages have loaded, so the test polls for it.
        waitUntil(() -> dialog.pointOneLiveAdapter != null);
        // the packages under their two caption rows
        assertEquals(api.points.packages.size() + 2, dialog.pointOneLiveAdapter.getCount());
    }

    @Test
    public void aCommentWithoutEnoughPointsOpensTheBuyPointPageForAUserOfTheOtherSystem() throws Exception {
        ApiServer.User mia = api.register(SignedInApp.otherSystemProfile("Mia"));
        MainActivity main = SignedInApp.logIn(mia);
        commentOnBensPostWithoutThePoints(main);

        // Both checks are needed: the web view may not be in the layout yet, and once it is, the
        // URL stays null until it loads.
        waitUntil(() -> main.findViewById(R.id.webview) != null
                && shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        // The page is tied to Mia by her token passed as sid.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/point?sid=" + mia.token));
    }

    /** A comment costs 5 points, which the user has not: the user comments on Ben's post on the timeline. */
    private static void commentOnBensPostWithoutThePoints(MainActivity main) throws InterruptedException {
        // A fresh Ben is registered on each call, as the post's author.
        ApiServer.User ben = api.register(SignedInApp.profile("Ben"));
        // The server's shared state is changed under its lock.
        synchronized (api) {
            api.buzz.commentPoint = 5;
            // Old posts are cleared so the timeline holds only Ben's post, which the wait below
            // expects as its single item.
            api.buzz.buzzes.clear();
            api.buzz.post(ben, "Say something", 0);
        }
        MainFragment home = (MainFragment) main.getNavigationManager().getActivePage();
        // The tab switch is queued on the main looper, so it is idled before the active tab is
        // read.
        home.requireView().findViewById(R.id.main_tab_timeline).performClick();
        idle();
        BuzzFragment timeline = (BuzzFragment) home.getActiveTab();
        // instantiateItem at position 0 returns the fragment of the first page of the timeline
        // pager.
        BaseBuzzListFragment all = (BaseBuzzListFragment) timeline.getViewPager().getAdapter()
                .instantiateItem(timeline.getViewPager(), 0);
        waitUntil(() -> all.getBuzzListAdapter().getItemCount() == 1);
        // Opens the comment input of the first and only row.
        row(all).findViewById(R.id.input_new_comment_list_buzz).performClick();
        ((TextView) all.requireView().findViewById(R.id.ed_buzz_input_comment)).setText("Hi Ben");
        // Sending is what runs into the missing points; each caller checks where the app went.
        all.requireView().findViewById(R.id.bt_buzz_list_send_comment).performClick();
    }

    @Test
    public void aNewUsersHomeTutorialEndsOnTheFreePointPageAndTheNewsFollow() throws Exception {
        ApiServer.User anna = api.register(SignedInApp.profile("Anna"));
        // The news item is queued before the app starts, so the news dialog has something to show
        // after the tutorial.
        synchronized (api) {
            JsonObject news = new JsonObject();
            news.addProperty("title", "Welcome to the app");
            api.notifications.news.add(news);
        }
        MainActivity main = SignedInApp.start(anna);
        // the missions dialog first: later, and the tutorial starts
        SignedInApp.answerMissionsDialog(main, R.id.btn_new_mission_later);
        View screen = main.getWindow().getDecorView();
        // The first tooltip has its own next button id.
        screen.findViewById(R.id.tooltips_first_btn_next).performClick();
        // Steps 2 to 15 each click next once, and step 5 adds a back and a next, so 15 next clicks
        // and one back in all.
        for (int step = 2; step <= 15; step++) {
            if (step == 5) {
                // back to step 4, and on to step 5 again
                screen.findViewById(R.id.tooltips_back).performClick();
                screen.findViewById(R.id.tooltips_next).performClick();
            }
            screen.findViewById(R.id.tooltips_next).performClick();
        }
        // The last tooltip reuses the first tooltip's button id.
        screen.findViewById(R.id.tooltips_first_btn_next).performClick();

        Activity freePoints = Robolectric.buildActivity(FreePointGetActivity.class,
                started(main, FreePointGetActivity.class)).setup().get();
        WebView web = freePoints.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/bonus/?sid=" + anna.token));
        // The news dialog must come up after the free-point page, showing and of type NewsDialog.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof NewsDialog && d.isShowing()));
    }

    private static View row(BaseBuzzListFragment list) {
        // The first row of the list's recycler view.
        return SignedInApp.row(list.getBuzzListGui().getBuzzListGuiBuzzList().getBuzzListView().getRecyclerView(), 0);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
