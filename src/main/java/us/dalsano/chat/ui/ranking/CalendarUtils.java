package us.dalsano.chat.ui.ranking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarUtils {

    /**
     * number of weeks in month
     *
     * @param month [1..12]
     * @param year
     * @return number of weeks
     */
    public static int getWeekCount(int month, int year) {
        // Without fill, leading and trailing cells are nulls, so the list always covers whole
        // Sunday-to-Saturday rows and its size is a multiple of seven. A month starting on
        // Saturday with 31 days gives 6 + 31 + 5 = 42 cells, which is 6 weeks.
        List<Day> listDays = getMonthData(month, year, false);
        return listDays.size() / 7;
    }

    /**
     * get number of days in month
     *
     * @param month: 1..12
     * @param year
     * @return
     */
    public static int getMonthDaysCount(int year, int month) {
        // Any month outside 1..12 falls through every branch and yields 0.
        int daysCount = 0;
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                || month == 10 || month == 12)
            daysCount = 31;
        if (month == 4 || month == 6 || month == 9 || month == 11)
            daysCount = 30;
        if (month == 2) {
            if (isLeapYear(year)) {
                daysCount = 29;
            } else {
                daysCount = 28;
            }
        }
        return daysCount;
    }

    /**
     * check leap year
     *
     * @param year
     * @return
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * get all days(7 days) from a week based on day, month, year
     *
     * @param day:   1..31
     * @param month: 1..12
     * @param year:
     * @return
     */
    public static List<Day> getWeekData(int day, int month, int year) {
        // The instance starts at the current time, so the time of day carries into every returned
        // day. Fields are set one at a time, so a day past the end of the current month can roll
        // over before month and year are applied.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // The offset always lands on the Monday on or before the given date. For Wednesday (4) it
        // is 1 - (9 % 7 + 1) = -2, and for Sunday (1) it is 1 - (6 % 7 + 1) = -6. The list
        // therefore runs Monday to Sunday.
        calendar.add(Calendar.DATE,
                Calendar.SUNDAY - ((dayOfWeek + 5) % 7 + 1));

        List<Day> listDays = new ArrayList<Day>();
        for (int i = 1; i <= 7; i++) {
            listDays.add(new Day(calendar.get(Calendar.DAY_OF_MONTH), calendar
                    .get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return listDays;
    }


    /**
     * get all days(14 days) from a 2 weeks based on day, month, year
     *
     * @param day:   1..31
     * @param month: 1..12
     * @param year:
     * @return
     */
    public static List<Day> getTwoWeekData(int day, int month, int year) {
        // Unlike getWeekData, this uses the locale's first day of week, which has no effect here
        // because the arithmetic uses fixed DAY_OF_WEEK values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        // go to last week
        calendar.add(Calendar.DATE, -Calendar.DAY_OF_WEEK);
        // go to first day of last week
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar.DAY_OF_WEEK is the field constant 7, not the weekday, so the step above always
        // moves back exactly seven days. This step then moves back to that week's Sunday, giving
        // the previous Sunday-to-Saturday week and the current one.
        calendar.add(Calendar.DATE, Calendar.SUNDAY - dayOfWeek);

        List<Day> listDays = new ArrayList<Day>();
        for (int i = 1; i <= 14; i++) {
            listDays.add(new Day(calendar.get(Calendar.DAY_OF_MONTH), calendar
                    .get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return listDays;
    }

    /**
     * get all days in month
     *
     * @param month
     * @param year
     * @return
     */
    public static List<Day> getMonthDay(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before the month so that the current day cannot overflow a shorter target
        // month, for example the 31st into February.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);

        List<Day> listDays = new ArrayList<Day>();

        // The month length is read after month and year are set, so leap Februaries give 29 days.
        int totalDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= totalDay; i++) {
            listDays.add(new Day(calendar.get(Calendar.DAY_OF_MONTH), calendar
                    .get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return listDays;
    }

    /**
     * get all days from a month based on month and year
     *
     * @param month: 1..12
     * @param year:
     * @return
     */
    public static List<Day> getMonthData(int month, int year, boolean isFillFull) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);

        List<Day> listDays = new ArrayList<Day>();
        // set lai ngay dau tien cua tuan dau tien
        int totalDay = calendar.get(Calendar.DAY_OF_WEEK);
        // This moves back to the Sunday on or before the 1st. DAY_OF_WEEK is 1 for Sunday, so the
        // loop below adds totalDay - 1 leading cells, and none when the month starts on Sunday.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - totalDay);
        // lap tu tu should = 1 -> < thu cua ngay dau tien
        for (int i = 1; i < totalDay; i++) {
            if (isFillFull) {
                listDays.add(new Day(calendar.get(Calendar.DAY_OF_MONTH), calendar
                        .get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
            } else {
                listDays.add(null);
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // After the leading loop the calendar is back on the 1st, so this length is the target
        // month's length.
        totalDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= totalDay; i++) {
            listDays.add(new Day(calendar.get(Calendar.DAY_OF_MONTH), calendar
                    .get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        totalDay = calendar.get(Calendar.DAY_OF_WEEK);
        // The calendar now sits on the day after the month ends. If that is Sunday (1), the last
        // row is already full. Otherwise 8 - totalDay cells complete the row through Saturday.
        if (totalDay != Calendar.SUNDAY) {
            // dien cho ngay cuoi cung tuong tu tuan dau.
            for (int i = totalDay; i <= 7; i++) {
                if (isFillFull) {
                    listDays.add(new Day(calendar.get(Calendar.DAY_OF_MONTH), calendar
                            .get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
                } else {
                    listDays.add(null);
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return listDays;
    }

    /**
     * get day based on time in millis
     *
     * @param timeInMillis
     * @return
     */
    public static Day getDay(long timeInMillis) {
        // The date is read in the device's default time zone, so the same millis can map to
        // different days on different devices.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        return new Day(calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    /**
     * get all days in year based on year
     *
     * @param year
     * @return
     */
    public static List<Day> getYearData(int year) {
        Calendar calendar = Calendar.getInstance();
        // set first day of month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // set first month of year
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.YEAR, year);
        int totalDay = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        List<Day> listDays = new ArrayList<Day>();
        for (int i = 1; i <= totalDay; i++) {
            listDays.add(new Day(calendar.get(Calendar.DAY_OF_MONTH), calendar
                    .get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return listDays;
    }

    public static String getDayKey(long timeInMillis) {
        String dayKey = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // This builds a yyyyMMdd key with zero-padded month and day, for example 2024-03-07
        // becomes "20240307". Years under four digits are not padded.
        dayKey += year + (month <= 9 ? "0" + month : month + "")
                + (day <= 9 ? "0" + day : day + "");
        return dayKey;
    }

    public static List<String> getWeekDayKey(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // This moves back to the Sunday of the given week. The loop runs i = 1..7, so it yields
        // seven keys, Sunday through Saturday.
        calendar.add(Calendar.DATE, Calendar.SUNDAY - dayOfWeek);
        List<String> listDays = new ArrayList<String>();
        for (int i = 1; i <= 7; i++) {
            listDays.add(getDayKey(calendar.getTimeInMillis()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return listDays;
    }

    public static List<String> getMonthDayKey(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // The calendar moves to the 1st of the given millis' month before reading that month's
        // length.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        List<String> listDays = new ArrayList<String>();
        int totalDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= totalDay; i++) {
            listDays.add(getDayKey(calendar.getTimeInMillis()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return listDays;
    }

    /**
     * check day is in the future
     *
     * @param day
     * @param month
     * @param year
     * @return
     */
    public static boolean isFutureDay(int day, int month, int year) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DAY_OF_MONTH, day);
        date.set(Calendar.MONTH, month - 1);
        date.set(Calendar.YEAR, year);
        // HOUR is the 12-hour field, so AM/PM and seconds keep their current values. An afternoon
        // call leaves the time at noon. The comparison then depends on the time of the call and
        // not only on the date.
        date.set(Calendar.HOUR, 0);
        date.set(Calendar.MINUTE, 0);
        return date.getTimeInMillis() >= System.currentTimeMillis();
    }

    /**
     * check day is today
     *
     * @param day
     * @param month
     * @param year
     * @return
     */
    public static boolean isToday(int day, int month, int year) {
        Calendar todayDate = Calendar.getInstance();
        Calendar resultDate = Calendar.getInstance();
        resultDate.set(Calendar.DAY_OF_MONTH, day);
        resultDate.set(Calendar.MONTH, month - 1);
        resultDate.set(Calendar.YEAR, year);

        // Only year, month and day are compared, so the carried-over time of day does not matter.
        return todayDate.get(Calendar.YEAR) == resultDate.get(Calendar.YEAR)
                && todayDate.get(Calendar.MONTH) == resultDate
                .get(Calendar.MONTH)
                && todayDate.get(Calendar.DAY_OF_MONTH) == resultDate
                .get(Calendar.DAY_OF_MONTH);
    }

    /**
     * lay ngay hien tai o dang chuoi
     *
     * @return
     */
    public static String getCurrentDay() {
        Date today = new Date();
        // yyyyMMdd is fixed width, so the substring offsets 0-4, 4-6 and 6-8 used below always
        // line up.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return formatter.format(today);
    }

    /**
     * check currrent day in data of week
     *
     * @param day
     * @param month
     * @param year
     * @return
     */
    public static boolean isCurrentWeek(int day, int month, int year) {
        String today = getCurrentDay();
        int currentYear = Integer.parseInt(today.substring(0, 4));
        int currentMonth = Integer.parseInt(today.substring(4, 6));
        int currentDay = Integer.parseInt(today.substring(6, 8));

        List<Day> dayList = getWeekData(currentDay, currentMonth, currentYear);
        // This relies on Day equality by value. The week here runs Monday to Sunday, as built by
        // getWeekData.
        return dayList.contains(new Day(day, month, year));
    }

    /**
     * check day in data of current month
     *
     * @param day
     * @param month
     * @param year
     * @return
     */
    public static boolean isCurrentMonth(int day, int month, int year) {
        String today = getCurrentDay();
        int currentYear = Integer.parseInt(today.substring(0, 4));
        int currentMonth = Integer.parseInt(today.substring(4, 6));
        int currentDay = Integer.parseInt(today.substring(6, 8));

        // The leading and trailing cells are nulls, so only days of the current month match, and
        // contains() with a new Day never matches a null entry.
        List<Day> dayList = getMonthData(currentMonth, currentYear, false);
        return dayList.contains(new Day(day, month, year));
    }

    public static String getLastDayOfMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // set(year, month, date) leaves the time of day from getInstance(). The 1st is set first
        // so that getActualMaximum reports the target month's length.
        calendar.set(year, month - 1, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, maxDay);
        Date lastDate = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return formatter.format(lastDate);
    }

    public static String getFirstDayOfMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDate = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return formatter.format(firstDate);
    }
}
