/*
 * Checks that opening the purchase screen is tracked through both Adjust and Firebase, reading the
 * last event each library recorded.
 */
package com.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.base.adjust.AdjustSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The app starts Adjust and Firebase, so the events it tracks reach them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void aViewerOpeningThePurchaseIsCountedByBoth() {
        // The saved id is the value expected later in the Firebase event's UserID parameter.
        UserPreferences.getInstance().saveUserId("u7");

        AdjustSdk.trackBuyPointViewer();
        FirebaseAnalyticsCount.trackOpenPurchase();

        List<AdjustEvent> tracked = Adjust.getTrackedEvents();
        // Only the most recent event is compared, so events tracked earlier in the run do not
        // affect the result.
        assertEquals("6pbahg", tracked.get(tracked.size() - 1).getEventToken());
        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(BaseApp.get()).getLoggedEvents();
        Pair<String, Bundle> last = logged.get(logged.size() - 1);
        assertEquals("open_purchase", last.first);
        assertEquals("u7", last.second.getString("UserID"));
    }
}
