package us.dalsano.chat.ui.ranking;

import java.util.Locale;
import java.util.Objects;

/**
 * A calendar day (day 1..31, month 1..12); equal days are equal, and toString gives the yyyyMMdd
 * form the ranking requests send.
 */
public class Day {
    private final int day;
    private final int month;
    private final int year;

    public Day(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Day)) {
            return false;
        }
        Day other = (Day) o;
        return day == other.day && month == other.month && year == other.year;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal days can serve as the same map or
        // set key.
        return Objects.hash(day, month, year);
    }

    @Override
    public String toString() {
        // Zero-padded year, month and day, written in Locale.US so the digits are ASCII on any
        // device. Day 5 of month 3 ends in "0305".
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }
}
