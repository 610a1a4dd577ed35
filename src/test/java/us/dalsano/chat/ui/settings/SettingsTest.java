/*
 * Drives the signed-in user's settings screens end to end under Robolectric, against an ApiServer
 * and an ImageServer started on fixed ports before each test and stopped after it. Before each
 * test a user is registered on the server and signed in by writing its id, token and name into
 * UserPreferences. The app is then launched through SplashActivity into MainActivity, navigated by
 * clicking views, and both the screen and the server's state are checked. Server state is read or
 * changed only through onServer, which holds the api object's lock. Asynchronous results are
 * awaited with waitFor, which keeps draining the main looper.
 */
package us.dalsano.chat.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.dalsano.chat.SignedInApp.answerMissionsDialog;
import static us.dalsano.chat.SignedInApp.logIn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import standin.api.ImageServer;
import us.dalsano.chat.R;
import us.dalsano.chat.constant.NotificationSetting;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.SettingsFragment;
import us.dalsano.chat.ui.SplashActivity;
import us.dalsano.chat.ui.account.ChangePasswordActivity;
import us.dalsano.chat.ui.account.SignUpActivity;
import us.dalsano.chat.ui.backstage.ManageBackstageActivity;
import us.dalsano.chat.ui.chat.OnlineSettingFragment;
import us.dalsano.chat.ui.customeview.VerifiedAgeDialog;
import us.dalsano.chat.ui.mission.newbie_mission.MissionDialog;
import us.dalsano.chat.ui.settings.blocked_list.BlockedUsersFragment;
import us.dalsano.chat.ui.settings.notification_setting.NotificationSettingFragment;
import us.dalsano.chat.util.ErrorString;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The settings jobs of a signed-in user, from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ApiServer api;
    private ImageServer images;
    /**
     * This is the server's own User object for the user signed in before each test. Its id and
     * token key the server's per-user maps, and its fields change when the server handles
     * requests.
     */
    private ApiServer.User me;

    @Before
    public void startServers() throws Exception {
        // Both servers listen on fixed ports, so each test must stop them in stopServers before
        // the next test starts them again. The image server is handed api and works alongside it.
        api = ApiServer.start(ApiServer.PORT);
        images = ImageServer.start(ImageServer.PORT, api);
        me = register("Lena");
        signIn(me);
    }

    /**
     * start() builds MainActivity from whatever intent the splash sends, so these values must make
     * the app see a signed-in user who has finished registering. The name is copied from the
     * server's profile so the app and the server agree on it.
     */
    private static void signIn(ApiServer.User user) {
        UserPreferences pref = UserPreferences.getInstance();
        pref.saveUserId(user.id);
        pref.saveToken(user.token);
        pref.saveUserName(ApiServer.str(user.profile, "user_name"));
        pref.saveFinishRegister(1);
    }

    @After
    public void stopServers() {
        // The servers are stopped in the reverse order of starting; the image server was given api
        // when it started.
        images.stop();
        api.stop();
    }

    @Test
    public void aLocationFromTheDeviceReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the enabled provider are set before the app starts. The fix is
        // simulated only afterwards, so the value can reach the server only through the app's own
        // location handling.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager device = app.getSystemService(LocationManager.class);
        shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        start();

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.21);
        here.setLongitude(16.37);
        shadowOf(device).simulateLocation(here);

        // The upload happens in the background, so the test polls until location() is not null.
        // The server stores the fix under the keys lat and long, which are compared within 1e-9.
        waitFor(() -> location() != null);
        assertEquals(48.21, location().get("lat").getAsDouble(), 1e-9);
        assertEquals(16.37, location().get("long").getAsDouble(), 1e-9);
    }

    @Test
    public void theChatNotificationSettingIsKeptByTheServer() throws Exception {
        MainActivity main = start();
        Fragment page = open(main, new NotificationSettingFragment());
        ((RadioButton) page.requireView().findViewById(R.id.rb_notification_chat_none)).performClick();
        // The radio click sends the choice to the server in the background. Polling ends once the
        // server holds an entry for this user, and the entry must be the "none" setting.
        waitFor(() -> onServer(() -> api.settings.chatNotificationTypes.containsKey(me.id)));
        assertEquals(NotificationSetting.NOTIFY_CHAT_NONE, (int) onServer(() -> api.settings.chatNotificationTypes.get(me.id)));
        main.onBackPressed();
        // Leaving the page, wiping local preferences and signing in again means the reopened page
        // can only learn the choice from the server.
        UserPreferences.getInstance().clear();
        signIn(me);

        page = open(main, new NotificationSettingFragment());
        RadioButton none = page.requireView().findViewById(R.id.rb_notification_chat_none);
        // The page loads the stored setting asynchronously, so the button becomes checked only
        // once the answer is applied. That answer is also written to UserPreferences, as the next
        // lines check.
        waitFor(none::isChecked);
        assertTrue(none.isChecked());
        assertEquals(NotificationSetting.NOTIFY_CHAT_NONE, UserPreferences.getInstance().getChatNotificationType());
    }

    @Test
    public void theOnlineAlertIsKeptByTheServer() throws Exception {
        MainActivity main = start();
        Fragment page = open(main, new OnlineAlertFragment());
        SwitchCompat alert = page.requireView().findViewById(R.id.sw_online_alert);
        // Waits until the page has no loader with id 0 before clicking, so the click comes after
        // the page's own load.
        waitFor(() -> LoaderManager.getInstance(page).getLoader(0) == null);
        alert.performClick();
        // getOrDefault treats a user without an entry as off, so polling ends only once the server
        // holds true for this user.
        waitFor(() -> onServer(() -> api.settings.onlineAlerts.getOrDefault(me.id, false)));
        main.onBackPressed();

        // A new fragment instance holds no state from the first one, so its switch can only be
        // checked by loading the server's value.
        Fragment reopened = open(main, new OnlineAlertFragment());
        SwitchCompat shown = reopened.requireView().findViewById(R.id.sw_online_alert);
        waitFor(shown::isChecked);
        assertTrue(shown.isChecked());
    }

    @Test
    public void aBlockedUserIsListedAndCanBeUnblocked() throws Exception {
        ApiServer.User troll = register("Troll");
        // The block list is seeded directly in the server's state. It is wrapped in an ArrayList
        // because a List.of list cannot be changed, and unblocking removes from it.
        onServer(() -> api.settings.blocked.put(me.id, new ArrayList<>(List.of(troll.id))));
        MainActivity main = start();
        Fragment page = open(main, new BlockedUsersFragment());
        ListView list = page.requireView().findViewById(R.id.lv_blocked_users);
        waitFor(() -> list.getCount() == 1);
        // The list's items are the blocked users' names, resolved from their ids.
        assertEquals("Troll", list.getItemAtPosition(0));

        // Clicking the row opens a confirmation dialog, and pressing its positive button asks the
        // server to unblock.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 0);
        assertEquals(0, list.getCount());
        // The row disappears only once the server's answer arrives, and by then the id is gone
        // from the server's list too.
        assertFalse(onServer(() -> api.settings.blocked.get(me.id).contains(troll.id)));
    }

    @Test
    public void aUsersBackstageListsTheirPictures() throws Exception {
        // Picture ids are seeded for the user, in the order the grid is expected to show them.
        onServer(() -> api.settings.backstage.put(me.id, new ArrayList<>(List.of("bs-1", "bs-2"))));
        MainActivity main = start();
        // startManagerBackstage only records a start request under Robolectric. The test builds
        // ManageBackstageActivity from the recorded intent, so the user id passed here reaches the
        // new screen.
        ManageBackstageActivity.startManagerBackstage(main, me.id);
        Activity backstage = Robolectric.buildActivity(ManageBackstageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView pictures = backstage.findViewById(R.id.gv_backstage);
        // The pictures load asynchronously. The grid's items are the picture ids in the server's
        // order.
        waitFor(() -> pictures.getCount() == 2);
        assertEquals("bs-2", pictures.getItemAtPosition(1));
    }

    @Test
    public void aNewEmailAndPasswordAreKeptByTheServer() throws Exception {
        MainActivity main = start();
        // Robolectric does not launch the started activity, so it is built from the recorded
        // intent.
        main.startActivity(new Intent(main, ChangePasswordActivity.class));
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.edt_change_password_email)).setText("lena@example.com");
        ((EditText) change.findViewById(R.id.edt_change_password_new)).setText("secret7");
        EditText confirm = change.findViewById(R.id.edt_change_password_confirm);
        confirm.setText("secret8");
        change.findViewById(R.id.btn_change_password_save).performClick();
        // When the passwords do not match, the message is shown as the confirm field's error.
        assertEquals(change.getString(R.string.change_password_not_match), confirm.getError().toString());

        confirm.setText("secret7");
        change.findViewById(R.id.btn_change_password_save).performClick();
        // The activity finishes once the save has gone through.
        waitFor(change::isFinishing);
        // me is the server's own User object, so the server's changes show up in its fields, which
        // are read under the server lock.
        assertEquals("lena@example.com", onServer(() -> me.email));
        assertEquals("secret7", onServer(() -> me.password));
    }

    @Test
    public void logoutFromTheMenusSettingsReturnsToSignUpAndForgetsTheUser() throws Exception {
        MainActivity main = start();
        openSettings(main);
        main.onBackPressed();
        idle();
        // After leaving the settings, the right action-bar button is blank. The Logout label
        // belongs only to the settings page, so it must be set again when that page is reopened.
        assertEquals("", rightButton(main).getText().toString());
        openSettings(main);
        assertEquals(main.getString(R.string.logout), rightButton(main).getText().toString());
        // Logout first asks for confirmation, and the dialog's positive button confirms it.
        rightButton(main).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSignedOutToSignUp(main);
        // Logout also ends the session on the server, so the token no longer maps to a user.
        assertFalse(onServer(() -> api.byToken.containsKey(me.token)));
    }

    @Test
    public void theSettingsShowAnAlertOnlyForAnAnswerWithAnError() throws Exception {
        MainActivity main = start();
        Fragment settings = openSettings(main);
        // Waits for the page's first loads to finish, so the switch shows the server's value
        // before the click changes it.
        waitFor(() -> !LoaderManager.getInstance(settings).hasRunningLoaders());
        SwitchCompat joinRanking = settings.requireView().findViewById(R.id.sw_setting_join_ranking);
        joinRanking.performClick();
        waitFor(() -> onServer(() -> api.ranking.joined.contains(me.id)));
        // The second wait lets the request's loader finish handling its answer, so an alert shown
        // by mistake on success would be caught by the assertNull.
        waitFor(() -> !LoaderManager.getInstance(settings).hasRunningLoaders());
        assertTrue(onServer(() -> api.ranking.joined.contains(me.id)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the server has ended the session
        onServer(() -> api.byToken.remove(me.token));
        // With the token removed, the same request gets the BAD_TOKEN error code. The alert's
        // message must be the string ErrorString maps that code to.
        joinRanking.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(ErrorString.getDescriptionOfErrorCode(ApiServer.BAD_TOKEN)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void deactivatingTheAccountRemovesItFromTheServerAndSignsOut() throws Exception {
        MainActivity main = start();
        // Deactivation opens a confirmation page, which the navigation manager shows as the active
        // page after idling.
        openSettings(main).requireView().findViewById(R.id.fragment_settings_tbr_deactivate_account).performClick();
        idle();
        main.getNavigationManager().getActivePage().requireView()
                .findViewById(R.id.bt_fragment_deactivate_account_confirm_yes).performClick();
        assertSignedOutToSignUp(main);
        // The account itself is removed from the server, not just the session.
        assertFalse(onServer(() -> api.users.containsKey(me.id)));
    }

    @Test
    public void anAdultTurnsOnVideoCallWaitingFromTheNewbieMissionsAndTheServerKeepsIt() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("user_name", "Mia");
        // Unlike register(), this account has a birth date, which makes the user the adult this
        // test needs.
        account.addProperty("bir", "19950101");
        account.addProperty("fb_id", "mocom-mia");
        ApiServer.User adult = api.register(account);
        // The setup user's session is cleared before the new user is logged in.
        UserPreferences.getInstance().clear();
        MainActivity main = logIn(adult);

        answerMissionsDialog(main, R.id.btn_new_mission_open);
        Fragment missions = main.getNavigationManager().getActivePage();
        RecyclerView list = missions.requireView().findViewById(R.id.rv_list_missions);
        // The mission list fills asynchronously. Five rows are expected, and the one at index 3 is
        // the mission that leads to the call-waiting settings.
        waitFor(() -> list.getChildCount() == 5);
        list.getChildAt(3).performClick();
        idle();
        // The mission's dialog is a child fragment of the missions page. Its action button moves
        // the app on to OnlineSettingFragment.
        for (Fragment dialog : missions.getChildFragmentManager().getFragments()) {
            if (dialog instanceof MissionDialog) {
                dialog.requireView().findViewById(R.id.btn_mission_action).performClick();
            }
        }
        waitFor(() -> main.getNavigationManager().getActivePage() instanceof OnlineSettingFragment);
        Fragment page = main.getNavigationManager().getActivePage();
        // Waits until the server holds a call-settings entry for this user before the checkbox is
        // changed.
        waitFor(() -> onServer(() -> api.settings.callSettings.containsKey(adult.id)));
        page.requireView().findViewById(R.id.cbx_is_video).performClick();
        // The right button saves. Because this user has a birth date, no age check stops the save,
        // and the app returns to the missions page.
        rightButton(main).performClick();
        waitFor(() -> main.getNavigationManager().getActivePage() == missions);
        assertTrue(onServer(() -> api.settings.callSettings.get(adult.id).get("video_call_waiting").getAsBoolean()));
        // The missions page leaves the right button blank, so the call-waiting page's label must
        // not stay behind.
        assertEquals("", rightButton(main).getText().toString());
    }

    @Test
    public void callWaitingOpenedFromTheFaqGivesTheSettingsTheirLogoutBackAfterDone() throws Exception {
        MainActivity main = start();
        WebView web = openFaq(main);
        // A telconfig link from the FAQ's web view is handled by the app, which opens the
        // call-waiting page with a Done button on the right.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://webview.chat-service.example/?act=telconfig");
        idle();
        assertEquals(main.getString(R.string.common_done), rightButton(main).getText().toString());
        waitFor(() -> onServer(() -> api.settings.callSettings.containsKey(me.id)));
        // Done returns to the settings, which must get their Logout label back.
        rightButton(main).performClick();
        waitFor(() -> main.getNavigationManager().getActivePage() instanceof SettingsFragment);
        assertEquals(main.getString(R.string.logout), rightButton(main).getText().toString());
    }

    @Test
    public void aMailLinkOnTheFaqPageOpensThatLink() throws Exception {
        MainActivity main = start();
        WebView web = openFaq(main);
        // Returning true means the app handles the mailto link itself and hands it on as an
        // ACTION_VIEW intent with the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@chat-service.example"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@chat-service.example", mail.getDataString());
    }

    private static TextView rightButton(MainActivity main) {
        // Each page sets this button's label, and some pages leave it blank.
        return main.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_btn_right);
    }

    @Test
    public void callWaitingIsNotSavedBeforeTheAgeIsVerified() throws Exception {
        MainActivity main = start();
        Fragment page = open(main, new OnlineSettingFragment());
        waitFor(() -> onServer(() -> api.settings.callSettings.containsKey(me.id)));
        // The setup user was registered with a name only, so turning on voice call waiting and
        // saving stops at the age check.
        page.requireView().findViewById(R.id.cbx_is_voice).performClick();
        main.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_btn_right).performClick();
        idle();
        assertTrue(page.getChildFragmentManager().findFragmentByTag("verified_age") instanceof VerifiedAgeDialog);
        // The save waits for the age check, so the server value stays false.
        assertFalse(onServer(() -> api.settings.callSettings.get(me.id).get("voice_call_waiting").getAsBoolean()));
    }

    /** Opens the settings from the main menu, as the user does. */
    /** The settings' FAQ page, its web view. */
    private static WebView openFaq(MainActivity main) {
        // The FAQ entry loads into a web view in MainActivity's own layout, so it is looked up on
        // the activity after idling.
        openSettings(main).requireView().findViewById(R.id.tv_settings_faq).performClick();
        idle();
        return main.findViewById(R.id.webview);
    }

    /**
     * Returns the active page only after asserting that it is a SettingsFragment, so callers can
     * look up settings views in it at once.
     */
    private static Fragment openSettings(MainActivity main) {
        main.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_img_left).performClick();
        main.findViewById(R.id.main_menu_settings).performClick();
        idle();
        assertTrue(main.getNavigationManager().getActivePage() instanceof SettingsFragment);
        return main.getNavigationManager().getActivePage();
    }

    private static void assertSignedOutToSignUp(MainActivity main) throws InterruptedException {
        // Logout and deactivation finish MainActivity only after the server answers, hence the
        // wait. Afterwards SignUpActivity is started and the stored token is cleared.
        waitFor(main::isFinishing);
        assertEquals(SignUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserPreferences.getInstance().getToken());
    }

    /** Opens the page over the settings as SettingsFragment does. */
    private static Fragment open(MainActivity main, Fragment page) {
        // The page replaces the active one in the app's own navigation, the way pages are opened
        // from the settings.
        main.getNavigationManager().replacePage(page, null);
        // Idling runs the fragment transaction, so the page's view exists when it is returned.
        idle();
        return page;
    }

    /**
     * Stays null until the server has received a location for the user.
     */
    private JsonObject location() {
        return onServer(() -> api.settings.locations.get(me.id));
    }

    /** Reads or changes the server's state between its calls. */
    private <T> T onServer(Supplier<T> read) {
        // The supplier runs while this thread holds the api object's monitor. Every read or change
        // of the server maps in these tests goes through here, and the server's own work is
        // synchronized on the same object.
        synchronized (api) {
            return read.get();
        }
    }

    /**
     * Only a user name is sent, so the user has no birth date. That matters for the age check in
     * callWaitingIsNotSavedBeforeTheAgeIsVerified.
     */
    private ApiServer.User register(String name) {
        JsonObject signUp = new JsonObject();
        signUp.addProperty("user_name", name);
        return api.register(signUp);
    }

    /** The screen the launcher routes the signed-in user to. */
    private MainActivity start() {
        // The splash picks the next screen from the stored session. Its recorded intent is reused
        // to build MainActivity, so signIn's values decide what that launch sees.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent route = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, route).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        // Runs everything queued on Robolectric's paused main looper, including posted callbacks
        // and fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about 5 seconds in all, draining the main looper
     * each time so results posted from background threads are delivered. It never fails by itself,
     * so the caller's assertion afterwards reports a timeout. The final idle runs anything posted
     * after the last check.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }
}
