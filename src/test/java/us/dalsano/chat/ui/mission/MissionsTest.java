/*
 * Runs the signed-in app under Robolectric against an API server in the same JVM, and walks the
 * mission and ranking screens as a user would: opening pages through MainActivity's navigation
 * manager, pressing rows and dialog buttons, and checking both the rows shown and the users'
 * points on the server. The server is started once for the class with a ranking banner added to
 * the home list's people banners, which is the way openRanking gets into the ranking. Users
 * registered by one test stay on the server for the tests after it. start signs in by writing
 * preferences, then builds MainActivity from the intent SplashActivity starts; waitUntil from
 * SignedInApp waits for a condition, while idle only drains queued tasks.
 */
package us.dalsano.chat.ui.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.dalsano.chat.SignedInApp.answerMissionsDialog;
import static us.dalsano.chat.SignedInApp.waitUntil;
import static us.dalsano.chat.SignedInApp.row;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;



import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.api.ApiServer;
import us.dalsano.chat.Config;
import us.dalsano.chat.R;
import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.UnlockRequest;
import us.dalsano.chat.connection.response.UnlockResponse;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.PeopleListFragment;
import us.dalsano.chat.ui.SplashActivity;
import us.dalsano.chat.ui.customeview.LockedMissionDialog;
import us.dalsano.chat.ui.mission.newbie_mission.MissionDialog;
import us.dalsano.chat.ui.mission.newbie_mission.NewbieMissionsFragment;
import us.dalsano.chat.ui.notification.NotificationPageFragment;
import us.dalsano.chat.ui.ranking.RankingPageFragment;
import us.dalsano.chat.ui.mission.timeless_mission.TimelessMissionDetailDialog;
import us.dalsano.chat.ui.mission.timeless_mission.TimelessMissionsFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Missions and rankings as a signed-in user finds them, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest {
    /**
     * Shared by every test, and never cleared between them.
     */
    private static ApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        // This banner is what openRanking presses in row 0 of the home screen's list of all
        // people.
        JsonObject ranking = new JsonObject();
        ranking.addProperty("id", "ranking");
        ranking.addProperty("title", "Ranking");
        ranking.addProperty("image_id", "ranking");
        ranking.addProperty("banner_type", 1);
        ranking.addProperty("display_position", 0);
        api.home.peopleBanners.add(ranking);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Test
    public void aTimelessMissionStartedAndDoneIsClaimedForItsPoints() throws Exception {
        ApiServer.User viewer = register("Ben", 1);
        ApiServer.User owner = register("Anna", 0);
        synchronized (api) {
            // The viewer is given 100 bought points to pay for the unlocks.
            viewer.addPoints(ApiServer.PointChange.BOUGHT, 100);
        }
        // This test signs in by hand instead of with start(user), so no user_type is written to
        // the preferences.
        UserPreferences.getInstance().saveToken(viewer.token);
        UserPreferences.getInstance().saveUserId(viewer.id);
        UserPreferences.getInstance().saveFinishRegister(1);
        MainActivity main = start();

        RecyclerView list = openExpertMissions(main);
        // Row 0 of the expert missions is the unlock mission, with no progress yet.
        View unlockRow = list.getChildAt(0);
        assertEquals("Unlock 3 pictures", text(unlockRow, R.id.tv_mission_title));
        assertEquals("0 / 3", text(unlockRow, R.id.tv_mission_progress));
        // Start takes the user back to the main page, as the wait below checks.
        pressMissionButton(main, unlockRow, "Start");
        waitUntil(() -> main.getNavigationManager().getActivePage() instanceof MainFragment);

        for (int i = 0; i < 3; i++) {
            // The three unlocks are sent straight through RequestBuilder and run synchronously
            // with execute; each must answer code 0.
            UnlockRequest unlock = new UnlockRequest(viewer.token, 2, owner.id, "picture-" + i);
            assertEquals(0, RequestBuilder.getInstance().makeRequest(1, unlock, new Receiver(), 0).execute().getCode());
        }

        list = openExpertMissions(main);
        unlockRow = list.getChildAt(0);
        // Once done, the mission's progress reads Clear!, and its button offers the reward.
        assertEquals("Clear!", text(unlockRow, R.id.tv_mission_progress));
        pressMissionButton(main, unlockRow, "Get reward");
        RecyclerView shown = list;
        // The claimed mission leaves the active list, so one row is left.
        waitUntil(() -> shown.getChildCount() == 1);
        synchronized (api) {
            // The 30 points the three unlocks took come back as the 30-point reward, so the viewer
            // ends at 100.
            assertEquals(100 - 30 + 30, viewer.points);
        }
        // The completed tab reuses the same RecyclerView, which is why list is checked again after
        // it.
        main.getNavigationManager().getActivePage().requireView().findViewById(R.id.tab_completed).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Unlock 3 pictures", text(list.getChildAt(0), R.id.tv_mission_title));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_mission_clear).getVisibility());
    }

    @Test
    public void theRankingListsTheJoinedUsersByThePointsEarnedInThePeriod() throws Exception {
        String[] names = {"Dora", "Anna", "Cleo", "Bea"};
        // Sorted by earned points this gives 300, 200, 100, 50, which is the order Anna, Bea,
        // Cleo, Dora the asserts expect.
        int[] earned = {50, 300, 100, 200};
        synchronized (api) {
            for (int i = 0; i < names.length; i++) {
                ApiServer.User performer = register(names[i], 0);
                performer.addPoints(ApiServer.PointChange.EARNED, earned[i]);
                // Only the users added to the joined list are ranked.
                api.ranking.joined.add(performer.id);
            }
        }
        MainActivity main = start(register("Ben", 1));
        Fragment page = openRanking(main);
        Fragment monthly = page.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = monthly.requireView().findViewById(R.id.recycle_view);
        // Row 0 holds the period navigation, row 1 the top three, and row 2 each place after that,
        // here the fourth.
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("Anna", text(list.getChildAt(1), R.id.tv_name_1st));
        assertEquals("Bea", text(list.getChildAt(1), R.id.tv_name_2nd));
        assertEquals("Cleo", text(list.getChildAt(1), R.id.tv_name_3rd));
        assertEquals("Dora", text(list.getChildAt(2), R.id.tv_name));

        // The previous period holds no earned points, so the page shows its not-found view instead
        // of a list.
        list.getChildAt(0).findViewById(R.id.ll_ranking_prev).performClick();
        View notFound = monthly.requireView().findViewById(R.id.ll_ranking_not_found);
        waitUntil(() -> notFound.getVisibility() == View.VISIBLE);
    }

    @Test
    public void myRankingShowsTheRankOfThePointsIBought() throws Exception {
        ApiServer.User viewer = register("Ben", 1);
        // someone for the list beside the banner
        register("Anna", 0);
        synchronized (api) {
            // The rank is taken from bought points: 150 of the 50,000 the next rank needs.
            viewer.addPoints(ApiServer.PointChange.BOUGHT, 150);
        }
        MainActivity main = start(viewer);
        openRanking(main).requireView().findViewById(R.id.ranking_my_rank).performClick();
        idle();
        View myRanking = main.getNavigationManager().getActivePage().requireView();
        waitUntil(() -> text(myRanking, R.id.txt_rank_name).equals("Rank: Regular"));
        assertEquals("150 points/50,000 points", text(myRanking, R.id.tv_point_purchase_next_rank));
    }

    @Test
    public void aNewbieMissionStartedAndDoneIsClaimedForItsPoints() throws Exception {
        ApiServer.User me = register("Lena", 0);
        MainActivity main = start(me);
        RecyclerView list = openNewbieMissions(main);
        // Row 4 of the five newbie missions is the notifications mission, not yet started.
        assertEquals("Notifications", text(list.getChildAt(4), R.id.tv_mission_title));
        assertEquals("Start", text(list.getChildAt(4), R.id.tv_reward_title));
        list.getChildAt(4).performClick();
        pressMissionDialog(main, "Start");
        // Starting the mission opens the notifications page, which is what completes it.
        waitUntil(() -> main.getNavigationManager().getActivePage() instanceof NotificationPageFragment);

        // Back returns to the missions page without the home dialog, so openedNewbieMissions waits
        // for it directly.
        main.onBackPressed();
        RecyclerView back = openedNewbieMissions(main);
        waitUntil(() -> text(back.getChildAt(4), R.id.tv_mission_progress).equals("Clear!"));
        back.getChildAt(4).performClick();
        pressMissionDialog(main, "Get reward");
        waitUntil(() -> back.getChildAt(4).findViewById(R.id.iv_mission_clear).getVisibility() == View.VISIBLE);
        synchronized (api) {
            // The new user's points after the reward are 10.
            assertEquals(10, me.points);
        }
    }

    @Test
    public void theAdvanceMissionsAreLockedUntilTheBasicOnesAreClaimed() throws Exception {
        MainActivity main = start(register("Lena", 0));
        RecyclerView list = openNewbieMissions(main);
        Fragment page = main.getNavigationManager().getActivePage();
        // A lock covers the advance tab for a user who has not claimed the basic missions.
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.view_lock_tab).getVisibility());
        page.requireView().findViewById(R.id.tab_advance).performClick();
        idle();
        // Tapping the locked tab shows a LockedMissionDialog with the block message, and the list
        // stays on the basic missions.
        LockedMissionDialog locked = (LockedMissionDialog) page.getChildFragmentManager().getFragments().get(0);
        assertEquals(page.getString(R.string.mission_advance_block_dialog_mess), ((TextView) locked.getDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertEquals("Notifications", text(list.getChildAt(4), R.id.tv_mission_title));
    }

    /** Opens the ranking from its banner at the top of the home screen's list of all people. */
    private static Fragment openRanking(MainActivity main) throws InterruptedException {
        main.getCustomActionBar().getTabLayout().getTabAt(Config.TAB_ALL).select();
        idle();
        Fragment home = ((MainFragment) main.getNavigationManager().getActivePage()).getActiveTab();
        Fragment all = home.getChildFragmentManager().getFragments().stream()
                .filter(tab -> tab.getArguments() != null && tab.getArguments().getInt(PeopleListFragment.ARG_TYPE_TAB) == 8)
                .findFirst().get();
        // the list asks for its people 300 ms after its banners and puts in the banners it has by then,
        // which a slow answer misses: the user pulls the list once the banners have come
        waitUntil(() -> !LoaderManager.getInstance(all).hasRunningLoaders());
        RecyclerSwipeRefreshView people = all.requireView().findViewById(R.id.grid_people_list);
        // Calls onRefresh directly, as a pull on the list would.
        people.onRefresh();
        waitUntil(() -> !LoaderManager.getInstance(all).hasRunningLoaders());
        RecyclerView list = people.getRecyclerView();
        // More than one item means at least one person besides the banner row, which is why
        // myRanking registers a second user.
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        // Row 0 holds the ranking banner; pressing its image opens the ranking page.
        row(list, 0).findViewById(R.id.img_item_buzz).performClick();
        idle();
        assertTrue(main.getNavigationManager().getActivePage() instanceof RankingPageFragment);
        return main.getNavigationManager().getActivePage();
    }

    /** Opens the newbie missions from the dialog a new user meets on the home tab, and waits for their rows. */
    private static RecyclerView openNewbieMissions(MainActivity main) throws InterruptedException {
        // Uses SignedInApp's helper to press the open button of the missions dialog a new user
        // meets.
        answerMissionsDialog(main, R.id.btn_new_mission_open);
        return openedNewbieMissions(main);
    }

    private static RecyclerView openedNewbieMissions(MainActivity main) throws InterruptedException {
        waitUntil(() -> main.getNavigationManager().getActivePage() instanceof NewbieMissionsFragment);
        RecyclerView list = main.getNavigationManager().getActivePage().requireView().findViewById(R.id.rv_list_missions);
        // The newbie page is ready once all five mission rows are laid out.
        waitUntil(() -> list.getChildCount() == 5);
        return list;
    }

    /** Presses the action of the newbie mission's dialog. */
    private static void pressMissionDialog(MainActivity main, String action) {
        idle();
        MissionDialog dialog = null;
        // If more than one MissionDialog is attached, the last one found is used.
        for (Fragment child : main.getNavigationManager().getActivePage().getChildFragmentManager().getFragments()) {
            if (child instanceof MissionDialog) {
                dialog = (MissionDialog) child;
            }
        }
        // Checks the action's label first, so a mission in the wrong state fails here instead of
        // as a later timeout.
        assertEquals(action, text(dialog.requireView(), R.id.btn_mission_action));
        dialog.requireView().findViewById(R.id.btn_mission_action).performClick();
        idle();
    }

    /** The app from its launcher, signed in as the user. */
    private static MainActivity start(ApiServer.User user) {
        UserPreferences.getInstance().saveToken(user.token);
        UserPreferences.getInstance().saveUserId(user.id);
        UserPreferences.getInstance().saveFinishRegister(1);
        // The user's type is copied from the server's profile into the app's preferences file;
        // commit writes it at once, before the splash screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", 0).edit()
                .putInt("user_type", user.profile.get("user_type").getAsInt()).commit();
        return start();
    }

    private static ApiServer.User register(String name, int userType) {
        JsonObject signUp = new JsonObject();
        signUp.addProperty("user_name", name);
        signUp.addProperty("user_type", userType);
        return api.register(signUp);
    }

    /** The app from its launcher, signed in. */
    private static MainActivity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent route = shadowOf(splash).getNextStartedActivity();
        // Unlike BuzzTest, the activity is not made visible here.
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, route).setup().get();
        idle();
        return main;
    }

    /** Opens the expert missions as a mission notification does, and waits for their rows. */
    private static RecyclerView openExpertMissions(MainActivity main) throws InterruptedException {
        main.showTimelessMissionsPage(1);
        waitUntil(() -> main.getNavigationManager().getActivePage() instanceof TimelessMissionsFragment);
        RecyclerView list = main.getNavigationManager().getActivePage().requireView().findViewById(R.id.rv_list_missions);
        // The expert missions page is ready once its two rows are laid out.
        waitUntil(() -> list.getChildCount() == 2);
        return list;
    }

    /** Taps the row's button, then the action of the mission dialog it opens. */
    private static void pressMissionButton(MainActivity main, View row, String action) {
        // The row's reward button opens a TimelessMissionDetailDialog as a child of the active
        // page.
        row.findViewById(R.id.v_reward_detail).performClick();
        idle();
        Fragment page = main.getNavigationManager().getActivePage();
        TimelessMissionDetailDialog dialog = null;
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof TimelessMissionDetailDialog) {
                dialog = (TimelessMissionDetailDialog) child;
            }
        }
        assertEquals(action, text(dialog.requireView(), R.id.btn_misison_action));
        dialog.requireView().findViewById(R.id.btn_misison_action).performClick();
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needed only to parse the answer of the directly executed unlock request into an
     * UnlockResponse, whose code the test reads; the other callbacks are left empty because
     * execute does not go through a loader.
     */
    private static class Receiver implements ResponseReceiver {
        @Override
        public void startRequest(int loaderId) {
        }

        @Override
        public Response parseResponse(int loaderId, ResponseData data, int requestType) {
            return new UnlockResponse(data);
        }

        @Override
        public void receiveResponse(androidx.loader.content.Loader<Response> loader, Response response) {
        }

        @Override
        public void onBaseLoaderReset(androidx.loader.content.Loader<Response> loader) {
        }
    }
}
