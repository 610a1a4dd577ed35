/*
 * Checks the calendar helpers the ranking pages use. getWeekData takes a day, month and year and
 * builds the seven days of the Monday-to-Sunday week that holds that day. isCurrentWeek compares a
 * given day with the week that holds today. The month helpers give a month's first and last day as
 * yyyyMMdd strings.
 */
package us.dalsano.chat.ui.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

/** The periods the ranking pages ask for: weeks from Monday to Sunday, whole months. */
public class CalendarUtilsTest {

    @Test
    public void aWeekRunsFromTheMondayOnOrBeforeTheDayToTheSundayAfter() {
        // Arguments go day, month, year. This day is a Sunday, the last day of its week, so index
        // 0 is the Monday six days earlier and index 6 is the day itself.
        List<Day> fromSunday = CalendarUtils.getWeekData(3, 3, 2024);
        assertEquals("20240226", fromSunday.get(0).toString());
        assertEquals("20240303", fromSunday.get(6).toString());
        // A Wednesday on the first day of a year: the week starts two days earlier, in the
        // previous year, and ends on the following Sunday.
        List<Day> fromWednesday = CalendarUtils.getWeekData(1, 1, 2025);
        assertEquals("20241230", fromWednesday.get(0).toString());
        assertEquals("20250105", fromWednesday.get(6).toString());

        LocalDate today = LocalDate.now();
        assertTrue(CalendarUtils.isCurrentWeek(today.getDayOfMonth(), today.getMonthValue(), today.getYear()));
        // Going seven days back always lands in the previous Monday-to-Sunday week, whatever
        // weekday today is.
        LocalDate lastWeek = today.minusDays(7);
        assertFalse(CalendarUtils.isCurrentWeek(lastWeek.getDayOfMonth(), lastWeek.getMonthValue(), lastWeek.getYear()));
    }

    @Test
    public void aMonthRunsFromItsFirstToItsLastDay() {
        // Here the arguments go month, year. A leap February ends on its 29th, and December's last
        // day stays in the same year.
        assertEquals("20240201", CalendarUtils.getFirstDayOfMonth(2, 2024));
        assertEquals("20240229", CalendarUtils.getLastDayOfMonth(2, 2024));
        assertEquals("20231231", CalendarUtils.getLastDayOfMonth(12, 2023));
    }
}
