package us.dalsano.chat.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Day strings ("yyyyMMdd") of the ranking periods and date reformatting. */
public class DateTimeUtils {

    private static final String DAY_PATTERN = "yyyyMMdd";

    /**
     * Locale.US keeps the digits ASCII, so the string parses back with addDays.
     */
    public static String getCurrentDay() {
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(new Date());
    }

    public static String getPreviousDay(String day) {
        return addDays(day, -1);
    }

    public static String getNextDay(String day) {
        return addDays(day, 1);
    }

    /**
     * A new format per call, as SimpleDateFormat is not thread-safe. An unparseable day comes back
     * unchanged.
     */
    private static String addDays(String day, int days) {
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(day));
        } catch (ParseException e) {
            return day;
        }
        // Rolls over months and years, e.g. "20240301" minus one day is "20240229".
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format.format(calendar.getTime());
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "202401311530" (yyyyMMddHHmm) to
     * "31/01/2024" (dd/MM/yyyy). With keepTimeZone the date is shown as written; otherwise it is
     * read as GMT and shown in local time. "" when the date is missing or malformed.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern, boolean keepTimeZone) {
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.US);
        // Without this both formats use the device zone, so the wall-clock time stays as written.
        if (!keepTimeZone) {
            from.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(from.parse(date));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }
}
