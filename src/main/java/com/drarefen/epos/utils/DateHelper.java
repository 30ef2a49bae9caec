package com.drarefen.epos.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date helpers.
 */
public final class DateHelper {

    private DateHelper() {
    }

    /** The number of days of a month ({@code month} 0-based, as {@link Calendar#MONTH}). */
    public static int getMaxNumberOfDayInMonth(int month, int year) {
        // Takes leap years into account: February (month 1) gives 29 or 28 by year.
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
