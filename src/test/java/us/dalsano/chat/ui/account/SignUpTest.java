/*
 * Takes a new user from the splash screen through sign-up and profile registration against a local
 * API server and image server, then checks what the server stored and what the app saved in
 * UserPreferences. Both servers are started once for the whole class, and the users, tokens and
 * posts are cleared after every test, so each test finds the server empty unless it registers
 * someone first. Screens are started by hand from the intents that the previous screen emitted,
 * and open checks that each intent targets the expected activity. Asynchronous requests are
 * awaited with waitFor, which idles the main looper and polls a condition.
 */
package us.dalsano.chat.ui.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import ntq.lbs.mediapicker.activities.MediaPickerActivity;
import standin.api.ApiServer;
import standin.api.ImageServer;
import us.dalsano.chat.Config;
import us.dalsano.chat.R;
import us.dalsano.chat.SignedInApp;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.PeopleListFragment;
import us.dalsano.chat.ui.SplashActivity;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragment;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.profile.LandingPageActivity;
import us.dalsano.chat.util.preferece.UserPreferences;

/** A new user from the app's start: sign-up and profile registration (AppStartTest goes on to the main screen). */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Static because both servers outlive single tests; forgetUsers resets their contents instead
     * of restarting them.
     */
    private static ApiServer api;
    private static ImageServer images;

    @BeforeClass
    public static void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        // The image server is given the API server, and the avatar test reads the uploaded bytes
        // back from api.images.
        images = ImageServer.start(ImageServer.PORT, api);
    }

    @AfterClass
    public static void stopServers() {
        images.stop();
        api.stop();
    }

    @After
    public void forgetUsers() {
        // Clearing happens under the server's lock, so no request handled at the same time sees
        // the maps half cleared.
        synchronized (api) {
            api.users.clear();
            api.byToken.clear();
            api.buzz.buzzes.clear();
        }
    }

    @Test
    public void aViewersProfileAndAvatarReachTheServer() throws Exception {
        SignUpActivity signUp = startSignUp();
        signUp.findViewById(R.id.btn_sign_up).performClick();
        ProfileRegisterActivity register = open(shadowOf(signUp).getNextStartedActivity(), ProfileRegisterActivity.class);
        // Picking a region needs the region groups in preferences, which only arrive after a
        // server reply.
        waitFor(SignUpTest::regionsLoaded);

        ((TextView) register.findViewById(R.id.edt_name)).setText("Mai");
        register.findViewById(R.id.tbr_age).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's month is zero-based, so (1999, 4, 20) reaches the server as
        // "19990520".
        date.updateDate(1999, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        register.findViewById(R.id.tbr_region).performClick();
        idle();
        // Position 1 in the region list is stored on the server as region 2, as the assertion
        // below shows.
        regionList(register).performItemClick(null, 1, 0);
        idle();
        byte[] avatar = pickAvatar(register);

        // The navigation bar's right button submits the form.
        register.findViewById(R.id.cv_navigation_bar_btn_right).performClick();
        // The avatar id appears in preferences only once the upload has finished, so the server
        // checks below wait for it.
        waitFor(() -> UserPreferences.getInstance().getAvaId() != null);

        // The previous test's users have been cleared, so the only user on the server is the one
        // just registered.
        ApiServer.User user = api.users.values().iterator().next();
        assertEquals("Mai", ApiServer.str(user.profile, "user_name"));
        assertEquals("19990520", ApiServer.str(user.profile, "bir"));
        assertEquals(2, user.profile.get("region").getAsInt());
        // The plain sign-up button registers user_type 1, while both performer paths below expect
        // 0.
        assertEquals(1, user.profile.get("user_type").getAsInt());
        // The server must hold exactly the bytes of the PNG file that was picked.
        assertArrayEquals(avatar, api.images.get(ApiServer.str(user.profile, "ava_id")));
        assertSignedInAs(user, "Mai");
    }

    @Test
    public void aPerformerSignedInWithAnotherSystemRegistersLogsOutAndSignsInAgainToTheirHomeAndTimeline() throws Exception {
        // someone who is there already, with a post
        synchronized (api) {
            // Anna and her single post are what the home list and the timeline are expected to
            // show at the end.
            api.buzz.post(api.register(SignedInApp.profile("Anna")), "Hello from Anna", 0);
        }
        SignUpActivity signUp = startSignUp();
        signUp.findViewById(R.id.btn_performer).performClick();
        signUp.findViewById(R.id.btn_login).performClick();
        Intent login = shadowOf(signUp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The other system's login page hands back its account id: the test plays that page.
        shadowOf(signUp).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("mocom_id", "mocom-7"));
        // The registration screen starts only after the returned result has been handled, so the
        // started intent is polled rather than read at once.
        Intent registration = waitForStarted(signUp);
        ProfileRegisterActivity register = open(registration, ProfileRegisterActivity.class);
        fillProfile(register, "Rin");

        register.findViewById(R.id.cv_navigation_bar_btn_right).performClick();
        waitFor(() -> UserPreferences.getInstance().getToken() != null);

        // Anna is on the server too, so the new user is found by the fb_id key that holds the
        // other system's account id.
        ApiServer.User user = api.users.values().stream().filter(u -> u.profile.has("fb_id")).findFirst().get();
        assertEquals(0, user.profile.get("user_type").getAsInt());
        assertEquals("mocom-7", ApiServer.str(user.profile, "fb_id"));
        assertSignedInAs(user, "Rin");

        // logged out from the menu's settings
        MainActivity main = open(waitForStarted(register), MainActivity.class);
        // The logout path is: the left bar button opens the menu, settings is chosen, the right
        // bar button is pressed in settings, and the confirmation dialog is accepted.
        main.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_img_left).performClick();
        main.findViewById(R.id.main_menu_settings).performClick();
        idle();
        main.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_btn_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        // Logging out clears the saved token, and the next started screen must be the sign-up
        // screen.
        assertNull(UserPreferences.getInstance().getToken());

        SignUpActivity again = open(shadowOf(main).getNextStartedActivity(), SignUpActivity.class);
        again.findViewById(R.id.btn_login).performClick();
        login = shadowOf(again).getNextStartedActivity();
        // Logging in again with the same other-system id must bring back the same account, so the
        // saved token equals the one issued at registration.
        shadowOf(again).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("mocom_id", "mocom-7"));
        waitFor(() -> UserPreferences.getInstance().getToken() != null);
        assertEquals(user.token, UserPreferences.getInstance().getToken());
        MainActivity home = open(waitForStarted(again), MainActivity.class);

        // the home's list of all people and the timeline load
        home.getCustomActionBar().getTabLayout().getTabAt(Config.TAB_ALL).select();
        idle();
        Fragment people = ((MainFragment) home.getNavigationManager().getActivePage()).getActiveTab()
                .getChildFragmentManager().getFragments().stream()
                .filter(tab -> tab.getArguments() != null && tab.getArguments().getInt(PeopleListFragment.ARG_TYPE_TAB) == 8)
                .findFirst().get();
        RecyclerView all = people.requireView().<RecyclerSwipeRefreshView>findViewById(R.id.grid_people_list).getRecyclerView();
        // Only Anna is listed; the signed-in user Rin is not.
        waitFor(() -> all.getAdapter().getItemCount() == 1);
        assertEquals("Anna", ((TextView) SignedInApp.row(all, 0).findViewById(R.id.item_grid_meetpeople_txt_name)).getText().toString());
        home.findViewById(R.id.main_tab_timeline).performClick();
        idle();
        BuzzFragment timeline = (BuzzFragment) ((MainFragment) home.getNavigationManager().getActivePage()).getActiveTab();
        // instantiateItem at position 0 gives back the fragment of the timeline's first page.
        BaseBuzzListFragment posts = (BaseBuzzListFragment) timeline.getViewPager().getAdapter()
                .instantiateItem(timeline.getViewPager(), 0);
        waitFor(() -> posts.getBuzzListAdapter().getItemCount() == 1);
    }

    @Test
    public void aPerformerSignsUpThroughTheLandingPage() throws Exception {
        SignUpActivity signUp = startSignUp();
        signUp.findViewById(R.id.btn_sign_up_performer).performClick();
        LandingPageActivity landing = open(shadowOf(signUp).getNextStartedActivity(), LandingPageActivity.class);
        landing.findViewById(R.id.btn_landing_page_start).performClick();
        // The landing page finishes itself when it starts registration.
        assertTrue(landing.isFinishing());
        ProfileRegisterActivity register = open(shadowOf(landing).getNextStartedActivity(), ProfileRegisterActivity.class);
        fillProfile(register, "Rin");
        register.findViewById(R.id.cv_navigation_bar_btn_right).performClick();
        waitFor(() -> UserPreferences.getInstance().getToken() != null);
        // This performer path also registers user_type 0.
        assertEquals(0, api.users.values().iterator().next().profile.get("user_type").getAsInt());
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsSent() throws Exception {
        ProfileRegisterActivity register = startRegistration();
        // The name holds only an ideographic space and an ASCII space, and it must be refused as
        // empty before any request is sent.
        fillProfile(register, "\u3000 ");
        register.findViewById(R.id.cv_navigation_bar_btn_right).performClick();
        idle();
        assertEquals(register.getString(R.string.name_is_empty), dialogMessage());
        assertTrue(api.users.isEmpty());
    }

    @Test
    public void aMissingBirthdayIsMarkedAndNothingIsSent() throws Exception {
        ProfileRegisterActivity register = startRegistration();
        ((TextView) register.findViewById(R.id.edt_name)).setText("Mai");
        // No birthday was chosen, so submitting must mark the age field.
        register.findViewById(R.id.cv_navigation_bar_btn_right).performClick();
        idle();
        TextView age = register.findViewById(R.id.txt_age);
        assertEquals(register.getString(R.string.profile_reg_requied), age.getText().toString());
        // The missing field is shown by red text as well as the required-field string.
        assertEquals(Color.RED, age.getCurrentTextColor());
        assertTrue(api.users.isEmpty());
    }

    @Test
    public void aMissingRegionIsMarkedAndNothingIsSent() throws Exception {
        ProfileRegisterActivity register = startRegistration();
        ((TextView) register.findViewById(R.id.edt_name)).setText("Mai");
        chooseBirthday(register);
        // Name and birthday are set, so only the region is missing.
        register.findViewById(R.id.cv_navigation_bar_btn_right).performClick();
        idle();
        assertEquals(register.getString(R.string.profile_reg_requied),
                ((TextView) register.findViewById(R.id.txt_region)).getText().toString());
        assertTrue(api.users.isEmpty());
    }

    @Test
    public void anAccountIdAlreadyLinkedIsRefusedByTheServerAndTheScreenSaysSo() throws Exception {
        JsonObject earlier = new JsonObject();
        earlier.addProperty("fb_id", "famu-3");
        // An account already linked to this other-system id exists before the form is submitted
        // with the same id.
        api.register(earlier);
        us.dalsano.chat.entity.User user = new us.dalsano.chat.entity.User();
        user.setAnotherSystemId("famu-3");
        // The registration screen is opened directly with a user entity that carries the
        // already-linked id, as the sign-up screen would pass it.
        ProfileRegisterActivity register = open(new Intent(RuntimeEnvironment.getApplication(), ProfileRegisterActivity.class)
                .putExtra(SignUpActivity.EXTRA_USER_DATA, user), ProfileRegisterActivity.class);
        fillProfile(register, "Kai");
        register.findViewById(R.id.cv_navigation_bar_btn_right).performClick();
        waitFor(() -> register.getString(R.string.msg_common_registed_fail).equals(dialogMessage()));
        // The refusal adds no user and stores no token.
        assertEquals(1, api.users.size());
        assertNull(UserPreferences.getInstance().getToken());
    }

    @Test
    public void facebookSignInDoesNotSucceedByItself() throws Exception {
        SignUpActivity signUp = startSignUp();
        // The storage permission is granted before the tap, so the tap goes on to the Facebook
        // activity, as the next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signUp.findViewById(R.id.activity_signup_connect_fb).performClick();
        idle();
        Intent facebook = shadowOf(signUp).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // A cancelled result must start no further screen, save no token and create no user.
        shadowOf(signUp).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertNull(UserPreferences.getInstance().getToken());
        assertTrue(api.users.isEmpty());
    }

    private static SignUpActivity startSignUp() throws Exception {
        // setup() drives the splash screen through create, start and resume, and with no saved
        // token its next screen must be sign-up.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return open(shadowOf(splash).getNextStartedActivity(), SignUpActivity.class);
    }

    private static ProfileRegisterActivity startRegistration() throws Exception {
        SignUpActivity signUp = startSignUp();
        signUp.findViewById(R.id.btn_sign_up).performClick();
        return open(shadowOf(signUp).getNextStartedActivity(), ProfileRegisterActivity.class);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Fails early if the intent targets a different screen than the test expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The idle runs the work the new screen queued on the main looper before the caller
        // touches its views.
        idle();
        return activity;
    }

    private void fillProfile(ProfileRegisterActivity register, String name) throws Exception {
        // Uses region position 0 and the date picker's default date, and waits for the region
        // groups because the list needs them.
        waitFor(SignUpTest::regionsLoaded);
        ((TextView) register.findViewById(R.id.edt_name)).setText(name);
        chooseBirthday(register);
        register.findViewById(R.id.tbr_region).performClick();
        idle();
        regionList(register).performItemClick(null, 0, 0);
        idle();
    }

    private static void chooseBirthday(ProfileRegisterActivity register) {
        register.findViewById(R.id.tbr_age).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Accepts whatever date the picker shows first.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static boolean regionsLoaded() {
        String groups = UserPreferences.getInstance().getRegionGroupList();
        // An empty JSON array counts as not loaded, as does a missing value.
        return groups != null && !groups.equals("[]");
    }

    /** The region page the form opened. */
    private static ListView regionList(ProfileRegisterActivity register) {
        // The region chooser is the navigation manager's active page, and its root view is the
        // list.
        return (ListView) register.getNavigationManager().getActivePage().requireView();
    }

    /** Chooses a picture through the media picker, as the user does in the system's picker. */
    private static byte[] pickAvatar(ProfileRegisterActivity register) throws Exception {
        // Granting the media and camera permissions first lets the tap open the media picker
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA);
        register.findViewById(R.id.image_circle_avatar).performClick();
        Intent pickerIntent = shadowOf(register).getNextStartedActivityForResult().intent;
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, pickerIntent).setup().get();
        // The media picker in turn asks the system for content; the test answers that request
        // itself.
        Intent choose = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A 40 by 30 blue bitmap is written as a PNG file in the app's files directory and handed
        // back as the chosen content.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker finishes once it has the content, and its result code and intent are
        // forwarded to the registration screen as the answer to its request.
        assertTrue(picker.isFinishing());
        shadowOf(register).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The file's bytes are returned so the caller can compare them with what the server
        // received.
        return Files.readAllBytes(photo.toPath());
    }

    private static void assertSignedInAs(ApiServer.User user, String name) {
        UserPreferences pref = UserPreferences.getInstance();
        assertEquals(user.token, pref.getToken());
        assertEquals(user.id, pref.getUserId());
        assertEquals(name, pref.getUserName());
        // A finished registration is saved as 1.
        assertEquals(1, pref.getFinishRegister());
        // the birthdays chosen are of adults
        assertTrue(pref.isVerifiedAge());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the dialog has no standard message view, so
        // callers can compare inside waitFor without a null check.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static Intent waitForStarted(Activity activity) throws InterruptedException {
        // A one-element array holds the intent because the lambda cannot assign a local variable,
        // and getNextStartedActivity hands each intent out only once, so it has to be kept when it
        // is seen.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling and sleeping 10 ms, about 5 s in all; unlike the people-list
        // version, the simulated clock is not advanced here, so only tasks already due are run.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
