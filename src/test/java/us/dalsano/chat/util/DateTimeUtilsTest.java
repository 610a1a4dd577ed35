/*
 * Checks the helpers that step one day back or forward on yyyyMMdd strings, and convertDateFormat,
 * which rewrites a date string from a source pattern into a target pattern.
 */
package us.dalsano.chat.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

/** The ranking periods' arrows and the dates shown for rankings and missions. */
public class DateTimeUtilsTest {

    /**
     * Captured when the test instance is created, so restoreZone undoes the zone change made by
     * the test.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void previousAndNextDayCrossMonthsAndYears() {
        // Stepping back from a month's first day lands on the leap day, and stepping forward from
        // a year's last day enters the next year.
        assertEquals("20240229", DateTimeUtils.getPreviousDay("20240301"));
        assertEquals("20240101", DateTimeUtils.getNextDay("20231231"));
    }

    @Test
    public void datesShowAsWrittenWestOfGmtAndMissingOnesAsNothing() {
        // Los Angeles is behind GMT, so a conversion that moved the date through a zone would show
        // the day before. The expected strings keep the date as written.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        assertEquals("01.03.2024", DateTimeUtils.convertDateFormat("20240301", "yyyyMMdd", "dd.MM.yyyy", true));
        assertEquals("31/01/2024", DateTimeUtils.convertDateFormat("202401311530", "yyyyMMddHHmm", "dd/MM/yyyy", true));
        // A null input gives an empty string rather than an exception.
        assertEquals("", DateTimeUtils.convertDateFormat(null, "yyyyMMddHHmm", "dd/MM/yyyy", true));
    }
}
