/*
 * Checks the two-step path from a raw status and two flags to an icon, run separately for the
 * ranking list and for the home screen, so every assertion tests the processing and the image
 * lookup together.
 */
package us.dalsano.chat.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.dalsano.chat.R;

/** Which status image a user gets: ranking shows who can be called, home shows who is around. */
public class UserUtilsTest {

    @Test
    public void onlineWithoutWaitingIsOfflineInTheRankingButOnlineAtHome() {
        // Status 2 with both flags false gives the offline icon in the ranking, but the same
        // inputs give the online icon at home.
        assertEquals(R.drawable.ic_user_status_offline,
                UserUtils.getUserStatusImage(UserUtils.getProcessedUserStatus(2, false, false)));
        assertEquals(R.drawable.ic_user_status_home_online,
                UserUtils.getUserStatusImageHome(UserUtils.getProcessedUserStatusHome(2, false, false)));
    }

    @Test
    public void waitingForACallCountsAsOnlineAndACallAsBusyEverywhere() {
        assertEquals(R.drawable.ic_user_status_online,
                UserUtils.getUserStatusImage(UserUtils.getProcessedUserStatus(0, false, true)));
        assertEquals(R.drawable.ic_user_status_in_call,
                UserUtils.getUserStatusImage(UserUtils.getProcessedUserStatus(1, true, true)));
        assertEquals(R.drawable.ic_user_status_home_in_call,
                UserUtils.getUserStatusImageHome(UserUtils.getProcessedUserStatusHome(1, true, false)));
    }
}
