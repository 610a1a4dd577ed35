/*
 * Fixes the default time zone to Tokyo for each test and restores the saved zone afterwards,
 * because setDefault changes it for the whole process; the stamp and hour checks then rest on that
 * fixed offset.
 */
package us.dalsano.chat.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

/** Chat time stamps and online hours, which travel to and from the server in GMT. */
public class UtilityTest {

    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void aSentStampReadBackAsLocalTimeKeepsTheMoment() {
        Date sent = new Date(1_700_000_000_123L);
        String gmt = Utility.getTimeStamp(sent);
        assertEquals("20231114221320123", gmt);

        // What ChatMessage does with a time stamp
        String local = Utility.convertGMTtoLocale(gmt);
        // Tokyo is nine hours ahead of GMT and has no daylight saving, so 22:13 becomes 07:13 on
        // the next day, and reading that local stamp back gives the original millisecond count.
        assertEquals("20231115071320123", local);
        assertEquals(sent.getTime(), Utility.convertTimeToMilisecond(local));
    }

    @Test
    public void onlineHoursWrapAroundMidnight() {
        // Local 3 minus nine wraps to GMT 18, and local 9 gives GMT 0.
        assertEquals(Integer.valueOf(18), Utility.convertToGMTHour(3));
        assertEquals(Integer.valueOf(3), Utility.convertToLocalHour(18));
        assertEquals(Integer.valueOf(0), Utility.convertToGMTHour(9));
    }
}
