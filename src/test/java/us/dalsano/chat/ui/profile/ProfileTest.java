/*
 * Each test starts an ApiServer, registers Anna, Bob, Bella and Carl, and saves Anna's id, token
 * and name, together with the finish-register flag, in UserPreferences. It then builds
 * SplashActivity and starts MainActivity from the intent the splash started, so the app comes up
 * as Anna. The tests use the UI to search for people by name and follow Bob, to open Anna's own
 * pictures in DetailPictureProfileActivity, and to change her name through the missions' profile
 * form. The tests read and write server data under the api lock. waitFor polls each condition,
 * with an idle before every check.
 */
package us.dalsano.chat.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.dalsano.chat.SignedInApp.answerMissionsDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import us.dalsano.chat.R;
import us.dalsano.chat.ui.HomeFragment;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.MyPageEditFragment;
import us.dalsano.chat.ui.SplashActivity;
import us.dalsano.chat.ui.mission.newbie_mission.MissionDialog;
import us.dalsano.chat.ui.search.SearchSettingFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/** People found by name, their profile and following them; the user's own page and pictures. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ApiServer api;
    private ApiServer.User anna;
    private ApiServer.User bob;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        anna = user("Anna");
        bob = user("Bob");
        // The extra users give the search something to filter: "b" matches Bella and Bob but not
        // Anna or Carl, which is why exactly two results are expected.
        user("Bella");
        user("Carl");
        UserPreferences pref = UserPreferences.getInstance();
        pref.saveUserId(anna.id);
        pref.saveToken(anna.token);
        pref.saveUserName("Anna");
        pref.saveFinishRegister(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records started activities instead of launching them, so MainActivity is
        // built from the intent the splash asked for.
        Intent route = shadowOf(splash).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, route).setup().get();
        idle();
    }

    @After
    public void stop() {
        api.stop();
    }

    @Test
    public void aPersonFoundByNameIsFollowedFromTheirProfile() throws Exception {
        // the search of the home tab, in the action bar
        View searchButton = main.getCustomActionBar().getImgRight();
        assertEquals(View.VISIBLE, searchButton.getVisibility());
        searchButton.performClick();
        idle();
        assertTrue(main.getNavigationManager().getActivePage() instanceof SearchSettingFragment);
        // "zzz" matches nobody, so the empty view must show. search returns the same results list
        // each time, so this reference stays valid for the second query.
        RecyclerView results = search("zzz");
        waitFor(() -> main.findViewById(R.id.search_name_empty).getVisibility() == View.VISIBLE);
        search("b");
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.search_name_empty).getVisibility());
        assertEquals("Bella", name(results, 0));
        assertEquals("Bob", name(results, 1));

        // Position 1 is Bob, since Bella sorts first in the results; tapping the row opens his
        // profile.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        TextView follow = main.findViewById(R.id.my_profile_favorite);
        // The follow button is waited on until it is enabled, first before the profile is checked
        // and again after each click, so each request has returned before the server is checked.
        waitFor(() -> follow.isEnabled());
        assertEquals("Bob", ((TextView) main.findViewById(R.id.my_profile_name)).getText().toString());
        follow.performClick();
        waitFor(() -> follow.isEnabled());
        synchronized (api) {
            assertTrue(api.following(anna).contains(bob.id));
        }
        // Once Bob is followed, the same button reads as unfollow, and a second click takes the
        // follow back off the server.
        assertEquals(main.getString(R.string.my_profile_unfollow), follow.getText().toString());
        follow.performClick();
        waitFor(() -> follow.isEnabled());
        synchronized (api) {
            assertFalse(api.following(anna).contains(bob.id));
        }

        // back through the search to the home tab, the app still open
        main.onBackPressed();
        idle();
        assertTrue(main.getNavigationManager().getActivePage() instanceof SearchSettingFragment);
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        assertTrue(((MainFragment) main.getNavigationManager().getActivePage()).getActiveTab() instanceof HomeFragment);
    }

    @Test
    public void myPageOpensMyProfileWithMyPictures() throws Exception {
        synchronized (api) {
            // Anna gets two pictures in the server's home data, keyed by her id, so her profile
            // should show two picture views.
            api.home.pictures.put(anna.id, List.of("anna-1", "anna-2"));
        }
        MainFragment page = (MainFragment) main.getNavigationManager().getActivePage();
        page.requireView().findViewById(R.id.main_tab_my_page).performClick();
        idle();
        assertEquals("Anna", ((TextView) main.findViewById(R.id.my_page_name)).getText().toString());
        main.findViewById(R.id.my_page_profile).performClick();
        idle();
        LinearLayout pictures = main.findViewById(R.id.my_profile_pictures);
        waitFor(() -> pictures.getChildCount() == 2);
        // Anna's own profile hides the follow button.
        assertEquals(View.GONE, main.findViewById(R.id.my_profile_favorite).getVisibility());

        // Robolectric does not create the manifest's providers; Picasso's one gives it its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Clicking the second picture must open the viewer on index 1 of a two-page pager.
        pictures.getChildAt(1).performClick();
        DetailPictureProfileActivity theater = Robolectric.buildActivity(DetailPictureProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ViewPager pager = theater.findViewById(R.id.activity_detail_picture_profile_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // On Anna's own pictures the viewer offers delete and hides report.
        assertEquals(View.VISIBLE, theater.findViewById(R.id.activity_detail_picture_profile_delete_pic).getVisibility());
        assertEquals(View.GONE, theater.findViewById(R.id.activity_detail_picture_profile_report).getVisibility());
        theater.findViewById(R.id.activity_detail_picture_profile_txt_back).performClick();
        assertTrue(theater.isFinishing());

        main.onBackPressed();
        idle();
        // Back from the profile returns to the my-page tab, still selected and titled.
        assertTrue(main.findViewById(R.id.main_tab_my_page).isSelected());
        assertEquals(main.getString(R.string.main_tab_my_page), title());
    }

    @Test
    public void aNameChangedInTheProfileFormFromTheMissionsIsSavedAndShownOnMyPage() throws Exception {
        // what Anna gave at sign-up
        synchronized (api) {
            // Anna's stored birthday and region are set so that the form opened from the missions
            // has them to show.
            anna.profile.addProperty("bir", "19950101");
            anna.profile.addProperty("region", 1);
        }
        answerMissionsDialog(main, R.id.btn_new_mission_open);
        RecyclerView missions = main.findViewById(R.id.rv_list_missions);
        waitFor(() -> missions.getChildCount() == 5);
        // "About you"
        missions.getChildAt(1).performClick();
        idle();
        // The mission dialog is a child fragment of the active page; its action button leads to
        // the profile form.
        for (Fragment dialog : main.getNavigationManager().getActivePage().getChildFragmentManager().getFragments()) {
            if (dialog instanceof MissionDialog) {
                dialog.requireView().findViewById(R.id.btn_mission_action).performClick();
            }
        }
        waitFor(() -> main.getNavigationManager().getActivePage() instanceof MyPageEditFragment);
        EditText name = main.findViewById(R.id.edt_name);
        // the form holds her profile and the regions to show hers by
        waitFor(() -> name.getText().toString().equals("Anna") && UserPreferences.getInstance().getRegionGroupList() != null
                && !UserPreferences.getInstance().getRegionGroupList().equals("[]"));
        name.setText("Annie");
        // The action bar's right button saves the form.
        main.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_btn_right).performClick();
        // The check reads the server profile under the lock until user_name becomes "Annie".
        waitFor(() -> {
            synchronized (api) {
                return "Annie".equals(ApiServer.str(anna.profile, "user_name"));
            }
        });

        // asked whether to see the profile: no, and back from the missions
        String ask = main.getString(R.string.profile_reg_ask_jumpto_profile);
        // Waits until the latest dialog is an AlertDialog that is still showing and carries the
        // ask-to-see-profile message; the negative button declines it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ask.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !(main.getNavigationManager().getActivePage() instanceof MyPageEditFragment));
        main.onBackPressed();
        idle();
        // After leaving the missions, the action bar's right button has no text.
        assertEquals("", ((TextView) main.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_btn_right)).getText().toString());
        ((MainFragment) main.getNavigationManager().getActivePage()).requireView().findViewById(R.id.main_tab_my_page).performClick();
        idle();
        assertEquals("Annie", ((TextView) main.findViewById(R.id.my_page_name)).getText().toString());
    }

    /**
     * Registers with only a user_name, which is what the search matches on.
     */
    private ApiServer.User user(String name) {
        JsonObject signUp = new JsonObject();
        signUp.addProperty("user_name", name);
        return api.register(signUp);
    }

    private String title() {
        return ((TextView) main.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_txt_title)).getText().toString();
    }

    private RecyclerView search(String name) {
        ((EditText) main.findViewById(R.id.search_name_input)).setText(name);
        main.findViewById(R.id.search_name_button).performClick();
        // Returns the results list, which is the same view for every query.
        return main.findViewById(R.id.search_name_results);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.item_grid_meetpeople_txt_name)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 checks, 10 ms apart, so roughly five seconds plus idle time. Throws "timed
        // out" if the condition never holds.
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
