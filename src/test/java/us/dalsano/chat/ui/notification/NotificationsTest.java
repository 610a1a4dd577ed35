/*
 * Drives the signed-in app under Robolectric against one ApiServer, which is started on
 * ApiServer.PORT before the first test and stopped after the last, so each test registers fresh
 * users on a shared server. A test seeds server data directly while holding the api lock, or
 * through the app's own request classes via call, then starts MainActivity for a user with
 * SignedInApp. Because server replies arrive off the main thread, the test polls the screen with
 * waitUntil. The helpers find the news dialog still on screen, open the notification page from the
 * main menu, switch it to the likes tab and look up child fragments by class. idle runs the main
 * looper's queued tasks so that clicks and fragment transactions take effect before the asserts.
 */
package us.dalsano.chat.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.dalsano.chat.SignedInApp.row;
import static us.dalsano.chat.SignedInApp.waitUntil;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.api.ApiServer;
import standin.api.BuzzApi;
import us.dalsano.chat.R;
import us.dalsano.chat.SignedInApp;
import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.request.AddFavoriteRequest;
import us.dalsano.chat.connection.request.LikeBuzzRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.ui.connection.FollowPageFragment;
import us.dalsano.chat.ui.connection.FollowerFragment;
import us.dalsano.chat.ui.connection.FollowingFragment;
import us.dalsano.chat.ui.notification.list_likes.LikesFragment;
import us.dalsano.chat.ui.notification.list_news.NewsDialog;
import us.dalsano.chat.ui.notification.list_news.NewsFragment;

/** What other users did to Anna and the operator's news, as Anna's app shows them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static ApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Test
    public void bensLikeAndTheNewsAreOnAnnasNotificationPage() throws Exception {
        ApiServer.User anna = register("Anna");
        ApiServer.User ben = register("Ben");
        BuzzApi.Buzz post;
        // Holds the api lock while seeding Anna's post and one news item; the lock is taken around
        // the test's direct writes to server data.
        synchronized (api) {
            post = api.buzz.post(anna, "Sunny day", 0);
            JsonObject news = new JsonObject();
            news.addProperty("title", "Welcome to the app");
            news.addProperty("content", "<p>Have fun</p>");
            api.notifications.news.add(news);
        }
        // Ben's like goes through the app's own LikeBuzzRequest, so it is stored on the server
        // before Anna's app starts and can list it.
        call(new LikeBuzzRequest(ben.token, post.id, 1));

        // Anna puts the missions off and closes the home tab's tutorial, and the news pop up
        MainActivity main = SignedInApp.start(anna);
        SignedInApp.answerMissionsDialog(main, R.id.btn_new_mission_later);
        main.getWindow().getDecorView().findViewById(R.id.tooltips_first_btn_back).performClick();
        // The news load asynchronously, and shownNews returns null until the dialog is actually
        // showing, so the test polls for it.
        waitUntil(() -> shownNews() != null);
        NewsDialog popup = shownNews();
        assertEquals("Welcome to the app", text(row(popup.findViewById(R.id.list_news), 0), R.id.news_title));
        popup.findViewById(R.id.news_done).performClick();

        // the next start brings them again; turned off for the day, they stay away that day
        SignedInApp.start(anna);
        waitUntil(() -> shownNews() != null);
        // Ticking new_checked before news_done is what turns the news off for the day, so the
        // third start must bring no pop-up.
        shownNews().findViewById(R.id.new_checked).performClick();
        shownNews().findViewById(R.id.news_done).performClick();
        MainActivity today = SignedInApp.start(anna);
        Fragment home = ((MainFragment) today.getNavigationManager().getActivePage()).getActiveTab();
        // Waits for the home tab's loaders to finish, so that a null from shownNews means the news
        // were withheld rather than not yet loaded.
        waitUntil(() -> !LoaderManager.getInstance(home).hasRunningLoaders());
        assertNull(shownNews());

        // The page is opened on the first activity, main, not on today.
        NotificationPageFragment page = openNotificationPage(main);
        RecyclerView news = tab(page, NewsFragment.class).requireView()
                .<RecyclerSwipeRefreshView>findViewById(R.id.rv_list_news).getRecyclerView();
        // The news tab still lists the one item even though the pop-up is off for the day.
        waitUntil(() -> news.getAdapter().getItemCount() == 1);
        assertEquals("Welcome to the app", text(row(news, 0), R.id.news_title));

        RecyclerView likes = likes(page).getRecyclerView();
        waitUntil(() -> likes.getAdapter().getItemCount() == 1);
        assertEquals("Ben liked your Buzz.", text(row(likes, 0), R.id.tv_notification_title));
        // Tapping the like row opens that buzz; idle lets the navigation finish before the active
        // page is checked.
        row(likes, 0).performClick();
        idle();
        assertTrue(main.getNavigationManager().getActivePage() instanceof BuzzDetail);

        // Ben has received no likes, so his likes tab ends up showing its empty view with the
        // stock text.
        NotificationPageFragment bensPage = openNotificationPage(SignedInApp.start(ben));
        View empty = likes(bensPage).findViewById(R.id.v_empty_view);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("You have no notifications yet.", text(empty, R.id.item_list_connection_common_empty_txt));
    }

    @Test
    public void benIsAnnasFollowerAndSheIsWhomHeFollows() throws Exception {
        ApiServer.User anna = register("Anna");
        ApiServer.User ben = register("Ben");
        // Ben follows Anna through the app's AddFavoriteRequest, which gives Anna one follower and
        // Ben one followed user.
        call(new AddFavoriteRequest(ben.token, anna.id));

        // Tab 0 is the followers list and tab 1 the following list, matching the fragment class
        // that followTabShows picks for each index.
        followTabShows(SignedInApp.start(anna), 0, "Followers 1", "Ben");
        followTabShows(SignedInApp.start(ben), 1, "Following 1", "Anna");
    }

    /** Opens the follow tab of the main screen and one of its lists, with its count and its one user. */
    private static void followTabShows(MainActivity main, int tab, String title, String name) throws Exception {
        MainFragment home = (MainFragment) main.getNavigationManager().getActivePage();
        home.requireView().findViewById(R.id.main_tab_follow).performClick();
        idle();
        assertTrue(home.getActiveTab() instanceof FollowPageFragment);
        TabLayout tabs = main.getCustomActionBar().getTabLayout();
        // The tab's title carries the count from the server, for example "Followers 1" for Anna,
        // so the test waits until that text appears.
        waitUntil(() -> title.contentEquals(tabs.getTabAt(tab).getText()));
        FollowPageFragment follow = (FollowPageFragment) home.getActiveTab();
        follow.switchTab(tab);
        idle();
        RecyclerView rows = tab(follow, tab == 0 ? FollowerFragment.class : FollowingFragment.class).requireView()
                .<RecyclerSwipeRefreshView>findViewById(R.id.recycler_swipe).getRecyclerView();
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        // The row's name text must start with the name followed by a space, so the row for Ben
        // reads "Ben " and then more text.
        assertTrue(text(row(rows, 0), R.id.item_people_connection_name).startsWith(name + " "));
    }

    /** The news pop-up on screen, if any. */
    private static NewsDialog shownNews() {
        // The shown-dialog list can still hold dialogs that were dismissed, so only a NewsDialog
        // that is still showing counts; the result is null when there is none.
        return (NewsDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof NewsDialog && dialog.isShowing()).findFirst().orElse(null);
    }

    /** From the main menu, as the user opens it. */
    private static NotificationPageFragment openNotificationPage(MainActivity main) {
        main.findViewById(R.id.main_menu_notifications).performClick();
        idle();
        return (NotificationPageFragment) main.getNavigationManager().getActivePage();
    }

    private static RecyclerSwipeRefreshView likes(NotificationPageFragment page) {
        // Index 1 of the notification page is the likes tab; idle lets the switch attach
        // LikesFragment before it is looked up.
        page.switchTab(1);
        idle();
        return tab(page, LikesFragment.class).requireView().findViewById(R.id.rv_list_likes);
    }

    /**
     * Returns the first child fragment of the given class, or fails the test with an
     * AssertionError that names the class when none is attached.
     */
    private static Fragment tab(Fragment page, Class<?> type) {
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return child;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ApiServer.User register(String name) {
        return api.register(SignedInApp.profile(name));
    }

    private static void call(RequestParams request) {
        // Sends the request as the app builds it, through RequestBuilder, and runs it with execute
        // before the test goes on.
        RequestBuilder.getInstance().makeRequest(1, request, null, 0).execute();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only the tasks already queued on the main looper and does not wait for background
        // threads, which is why the waits above poll.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
