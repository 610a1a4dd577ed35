/*
 * Checks the app's custom views and dialogs one at a time under Robolectric, each built directly
 * on a bare FragmentActivity rather than reached through the app's screens. Timed behaviour, such
 * as the countdown text and the click throttle, is driven by advancing the main looper's clock
 * with ShadowLooper instead of waiting. Dialogs are checked through their buttons, their list view
 * or Robolectric's dialog shadows. Apart from the activity field, the tests share no state.
 */
package us.dalsano.chat.ui.customeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import us.dalsano.chat.R;
import us.dalsano.chat.custom_view.AppScrollListener;
import us.dalsano.chat.customview.SingleClickListener;
import us.dalsano.chat.ui.customeview.pulltorefresh.selectlanguagedialog.SelectLanguageDialogFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The rules the app's jobs rest on in the custom views and dialogs written for it. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewRulesTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a new activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void missionTimerCountsDownFromHhmmss() {
        TimerTextView timer = new TimerTextView(activity, null);
        activity.setContentView(timer);
        // The source is read as hhmmss: 010002 is 1 h 0 m 2 s, or 3602 s, shown as 01:00:02; after
        // 3 s it is 3599 s, which is 00:59:59.
        timer.setSourceTime("010002");
        assertEquals("01:00:02", timer.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("00:59:59", timer.getText().toString());
    }

    @Test
    public void singleClickListenerLetsOneClickThroughPerSecond() {
        // A one-element array, so the anonymous listener can change the count.
        int[] clicks = {0};
        View button = new View(activity);
        button.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View v) {
                clicks[0]++;
            }
        });
        button.performClick();
        // The second click in the same instant is swallowed; a click only gets through after the
        // looper clock moves on by a second.
        button.performClick();
        assertEquals(1, clicks[0]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        button.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void scrollListenerAsksForMoreOnlyAtTheLastItem() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(activity);
                // Twenty rows of 100 px make 2000 px of content in a 500 px viewport.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        int[] loads = {0};
        list.addOnScrollListener(new AppScrollListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 500);

        // Scrolled 300 px, the last visible row is about row 7, far from row 19, so no load is
        // asked for.
        list.scrollBy(0, 300);
        assertEquals(0, loads[0]);
        // The scroll is clamped to the end of the list, which brings row 19 into view and asks for
        // more exactly once.
        list.scrollBy(0, 5000);
        assertEquals(1, loads[0]);
    }

    @Test
    public void emojiTextKeepsLineBreaksAndShowsEmojiImages() {
        EmojiTextView text = new EmojiTextView(activity, null);
        // With true as the second argument, the line break stays and the img tag becomes a single
        // ImageSpan.
        text.setEmojiText("hi\nthere <img src=\"ic_star_full\">", true);
        Spanned shown = (Spanned) text.getText();
        assertTrue(shown.toString().startsWith("hi\nthere"));
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // The one-argument form shows the line break as a space.
        text.setEmojiText("hi\nthere");
        assertEquals("hi there", text.getText().toString());
    }

    @Test
    public void confirmDialogYesCallsTheListener() {
        boolean[] yes = {false};
        CustomConfirmDialog dialog = new CustomConfirmDialog(activity, "Log out", "Really?", true);
        dialog.setOnButtonClick(() -> yes[0] = true);
        dialog.show();
        // With true as the fourth argument, the negative button is labelled No.
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The listener's effect is checked only after idling the looper.
        ShadowLooper.idleMainLooper();
        assertTrue(yes[0]);
    }

    @Test
    public void errorDialogShowsTheTextOfTheErrorCode() {
        // The title comes from the string resource, and code 101 gives the network message checked
        // below.
        ErrorApiDialog.showAlert(activity, R.string.common_error, 101);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("No network connection.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void sourceLanguageListStartsWithAutoAndReportsThePick() {
        List<String> picked = new ArrayList<>();
        SelectLanguageDialogFragment fragment = SelectLanguageDialogFragment.newInstance(List.of("English", "Japanese"), "English", true);
        fragment.setOnLanguageSelectedListener(picked::add);
        fragment.show(activity.getSupportFragmentManager(), "LanguageDialog");
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) fragment.requireDialog();
        // Auto is put in front of the two given languages, making three items, so the current
        // choice, English, is checked at index 1, not 0.
        assertEquals(3, dialog.getListView().getCount());
        assertEquals("Auto", dialog.getListView().getItemAtPosition(0));
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // Item 2 in the list is Japanese, index 1 of the given list; the listener gets the name
        // itself, with the shift for Auto removed.
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals(List.of("Japanese"), picked);
    }

    @Test
    public void loginBonusIsShownOnceAndClosingMarksItSeen() {
        assertNull(LoginBonusDialog.newInstance(""));
        LoginBonusDialog dialog = LoginBonusDialog.newInstance("bonus1");
        dialog.show(activity.getSupportFragmentManager(), "login_bonus");
        ShadowLooper.idleMainLooper();

        // Closing the dialog marks the bonus as seen in the user preferences.
        dialog.requireView().findViewById(R.id.login_bonus_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserPreferences.getInstance().isShouldShowLoginBonus());
    }
}
