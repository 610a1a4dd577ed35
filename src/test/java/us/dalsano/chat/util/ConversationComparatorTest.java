/*
 * Checks that ConversationComparator puts conversations newest first by sent_time. It also checks
 * that a stamp written by Utility.getTimeStamp, read back in a zone far from GMT, gives the real
 * time elapsed. Items are built from JSON that holds only sent_time, and the default zone is
 * changed for the test and restored after it.
 */
package us.dalsano.chat.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import us.dalsano.chat.entity.ConversationItem;

/** The message list: newest conversation first, and how long ago its last message came. */
@RunWith(RobolectricTestRunner.class)
public class ConversationComparatorTest {

    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * Captured when the test instance is created, so restoreZone puts back the zone the JVM had
     * before the test changed it.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    private static ConversationItem sentAt(long millis) {
        // Only sent_time is set, so the comparator has nothing else to order by.
        return new Gson().fromJson("{\"sent_time\":\"" + Utility.getTimeStamp(new Date(millis)) + "\"}",
                ConversationItem.class);
    }

    @Test
    public void newestFirstAndTheGmtStampShowsTheRealAgeInAnyZone() throws Exception {
        // Tokyo is GMT+9, so reading the stamp in the wrong zone would be off by nine hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        long now = System.currentTimeMillis();
        ConversationItem dayOld = sentAt(now - 24 * HOUR);
        // One hour and one minute old, which keeps the age clear of the exact one-hour boundary.
        ConversationItem hourOld = sentAt(now - HOUR - 60_000);
        ConversationItem fresh = sentAt(now - 10_000);
        List<ConversationItem> list = new ArrayList<>(Arrays.asList(hourOld, dayOld, fresh));

        list.sort(new ConversationComparator());

        assertEquals(Arrays.asList(fresh, hourOld, dayOld), list);
        // As MessageListViewHolder shows it
        Utility.YYYYMMDDHHMMSSSSS.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar sent = Calendar.getInstance();
        sent.setTime(Utility.YYYYMMDDHHMMSSSSS.parse(hourOld.getSentTime()));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1 hour ago", Utility.getDifference(context, sent, Calendar.getInstance()));
    }
}
