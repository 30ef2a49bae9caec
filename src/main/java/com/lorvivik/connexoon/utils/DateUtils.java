package com.lorvivik.connexoon.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of dates and times (epoch milliseconds, in the phone's zone) in the phone's locale.
 */
public class DateUtils {

    /**
     * Read once when the class loads. Every method below formats with it, so assigning it changes
     * them all, and a later change of the phone's language is not picked up until it is
     * reassigned.
     */
    public static Locale locale = Locale.getDefault();

    /** Hours and minutes on 24 hours, e.g. "07:30". */
    public static String getFormattedTimeHourAndMin(long time) {
        // HH counts 0..23 in every locale, so 19:05 stays "19:05" and never becomes "7:05 PM".
        return format("HH:mm", time);
    }

    /** The time of day in the locale's short form. */
    public static String getFormattedTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(new Date(time));
    }

    /** The day in full, e.g. "Monday 03 March 2025" (the dashboard compares it with this same pattern). */
    public static String getFormattedDate(long time) {
        return format("EEEE dd MMMM yyyy", time);
    }

    public static String getFormattedDateWithYear(long time) {
        return format("dd/MM/yyyy", time);
    }

    public static String getFormattedDateWithYearShortened(long time) {
        return format("dd/MM/yy", time);
    }

    /** The day and the time, e.g. "03/03/2025 07:30". */
    public static String getFormattedDateFull(long time) {
        return format("dd/MM/yyyy HH:mm", time);
    }

    private static String format(String pattern, long time) {
        // A new formatter on each call, because a shared SimpleDateFormat keeps state and cannot
        // be used by several threads at once.
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }
}
