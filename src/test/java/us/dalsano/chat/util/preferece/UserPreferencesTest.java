/*
 * Runs under Robolectric and checks three rules of the preferences singleton: the floor of the
 * favourite count, what clear wipes, and when the news setting goes out of date.
 */
package us.dalsano.chat.util.preferece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the follow count, the logout and the news popup rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    @Test
    public void followingCountRisesWithAFavouriteAndFallsNoLowerThanZero() {
        UserPreferences pref = UserPreferences.getInstance();
        pref.saveNumberFavorite(1);
        // The test mixes a held reference with fresh getInstance calls, so both must see the same
        // stored values.
        UserPreferences.getInstance().increaseFavorite();
        assertEquals(2, pref.getNumberFavorite());

        pref.decreaseFavorite();
        pref.decreaseFavorite();
        pref.decreaseFavorite();
        // Starting from 2, three decreases would reach -1; the count stops at 0 instead.
        assertEquals(0, UserPreferences.getInstance().getNumberFavorite());
    }

    @Test
    public void clearForgetsTheSessionSoHomeRequestsNothing() {
        UserPreferences pref = UserPreferences.getInstance();
        pref.saveToken("token-1");
        pref.saveUserId("u1");
        pref.saveNumberPoint(120);

        // Afterwards the token and user id read as null and the points as 0, both through the old
        // reference and through a new getInstance.
        UserPreferences.getInstance().clear();

        assertNull(UserPreferences.getInstance().getToken());
        assertNull(pref.getUserId());
        assertEquals(0, pref.getNumberPoint());
    }

    @Test
    public void newsTurnedOffTodayStayOffAndComeBackOnAnotherDay() {
        UserPreferences pref = UserPreferences.getInstance();
        assertFalse(pref.isOutOfDateSettingNews());

        pref.saveDateSettingNews(System.currentTimeMillis());
        assertFalse(pref.isOutOfDateSettingNews());

        // A date saved now keeps the setting current, while one saved two days back makes it out
        // of date.
        pref.saveDateSettingNews(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        assertTrue(pref.isOutOfDateSettingNews());
    }
}
