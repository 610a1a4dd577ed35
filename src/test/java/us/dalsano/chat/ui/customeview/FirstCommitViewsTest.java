/*
 * Checks three of the app's custom views built directly on a plain Activity: the in-call FAB menu,
 * the countdown circle and the star rating. Their animations and ticks are driven by advancing the
 * main looper's clock with ShadowLooper.
 */
package us.dalsano.chat.ui.customeview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import us.dalsano.chat.R;

/** The rules of the first commit's own custom views. */
@RunWith(RobolectricTestRunner.class)
public class FirstCommitViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fabMenuOpensAndClosesFromTheMainButton() {
        FABMenuInCall menu = new FABMenuInCall(activity);
        activity.setContentView(menu);
        View camera = menu.findViewById(R.id.fab_camera);
        assertEquals(View.GONE, camera.getVisibility());

        // The first tap on the main button shows the hidden action buttons at once.
        menu.findViewById(R.id.fab_main).performClick();
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.VISIBLE, menu.getFabVoice().getVisibility());

        menu.findViewById(R.id.fab_main).performClick();
        // Closing hides the buttons only after its 300 ms run on the looper.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, camera.getVisibility());
        assertEquals(View.GONE, menu.getFabVideo().getVisibility());
    }

    @Test
    public void countDownTicksWholeSecondsAndARestartDropsTheOldFinish() {
        CountDownCircleView view = new CountDownCircleView(activity);
        List<String> events = new ArrayList<>();
        // Trace: start, then after one second 4/5 restarts the view with 2, which adds its own
        // start; the old run's later ticks and finish never come, so 1/2, 0/2 and finish follow.
        view.startWithCallback(5, new CountDownCircleView.OnCountDownListener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onCountDown(int remaining, int total) {
                events.add(remaining + "/" + total);
                // Only the first run has a total of 5, so the restart happens once.
                if (total == 5) {
                    view.start(2);
                }
            }
            @Override public void onFinish() { events.add("finish"); }
        });
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of("start", "4/5", "start", "1/2", "0/2", "finish"), events);
        // The view hides itself when it finishes.
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void starRatingIsClampedAndMeasuresStarsWithGaps() {
        CustomStarRatingView stars = new CustomStarRatingView(activity);
        // Ratings are clamped to the range 0 to 5.
        stars.setRating(7.2f);
        assertEquals(5f, stars.getRating(), 0f);
        stars.setRating(-1f);
        assertEquals(0f, stars.getRating(), 0f);

        // With unspecified sizes, the width is five 64 px stars and four 12 px gaps, 368 px in
        // all.
        stars.measure(0, 0);
        assertEquals(5 * 64 + 4 * 12, stars.getMeasuredWidth());
    }
}
