package com.drarefen.epos.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A calendar rule for some days of the week ({@code dayMask}, a sum of DayMask values), every {@code period} weeks,
 * from its start date to its end date. JSON: {"weeklyCalendarRule":{CalendarRule fields,"dayMask","period",
 * "randomTimeRange","endDay","endMonth","endYear"}} (DATE_INFINIT: no end).
 */
public class CalendarRuleWeekly extends CalendarRule {

    /** The days of the week as bits of a day mask. */
    public enum DayMask {
        /**
         * Values are single bits; AllDays is 1+2+4+8+16+32+64 = 127. Its calendar day 0 matches no
         * Calendar.DAY_OF_WEEK, so it never shows up in a days list.
         */
        Monday(1, Calendar.MONDAY),
        Tuesday(2, Calendar.TUESDAY),
        Wednesday(4, Calendar.WEDNESDAY),
        Thursday(8, Calendar.THURSDAY),
        Friday(16, Calendar.FRIDAY),
        Saturday(32, Calendar.SATURDAY),
        Sunday(64, Calendar.SUNDAY),
        AllDays(127, 0);

        private final int mValue;
        private final int mCalendarDay;

        DayMask(int value, int calendarDay) {
            mValue = value;
            mCalendarDay = calendarDay;
        }

        public int getValue() {
            return mValue;
        }

        /** The days of a mask as Calendar.DAY_OF_WEEK numbers (1 Sunday .. 7 Saturday), in that order. */
        public static List<Integer> getDaysListFromParsedMask(int mask) {
            List<Integer> days = new ArrayList<>();
            // Walks Sunday to Saturday, so the list follows Calendar order, not bit order. For
            // example, mask 65 (Monday 1 + Sunday 64) gives [1, 2]. Mask 0 gives an empty list.
            for (int calendarDay = Calendar.SUNDAY; calendarDay <= Calendar.SATURDAY; calendarDay++) {
                for (DayMask day : values()) {
                    if (day.mCalendarDay == calendarDay && (mask & day.mValue) != 0) {
                        days.add(calendarDay);
                    }
                }
            }
            return days;
        }
    }

    /**
     * Defaults are every day and every week; they stay when the JSON lacks dayMask or period.
     */
    private int mDayMask = DayMask.AllDays.getValue();
    private int mPeriod = 1;
    private int mRandomTimeRange;
    private int mEndDay = DATE_INFINIT;
    private int mEndMonth = DATE_INFINIT;
    private int mEndYear = DATE_INFINIT;

    public CalendarRuleWeekly(JSONObject json) {
        super(json);
        mDayMask = json.optInt("dayMask", mDayMask);
        mPeriod = json.optInt("period", mPeriod);
        mRandomTimeRange = json.optInt("randomTimeRange");
        mEndDay = json.optInt("endDay", DATE_INFINIT);
        mEndMonth = json.optInt("endMonth", DATE_INFINIT);
        mEndYear = json.optInt("endYear", DATE_INFINIT);
    }

    /**
     * Leaves period 1, randomTimeRange 0 and no end date.
     */
    public CalendarRuleWeekly(int dayMask, String calendarDayOid) {
        mDayMask = dayMask;
        mCalendarDayOid = calendarDayOid;
    }

    @Override
    protected String getKind() {
        return "weeklyCalendarRule";
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("dayMask", mDayMask);
        json.put("period", mPeriod);
        json.put("randomTimeRange", mRandomTimeRange);
        json.put("endDay", mEndDay);
        json.put("endMonth", mEndMonth);
        json.put("endYear", mEndYear);
    }

    /** The single day (or AllDays) of the mask; AllDays for a mask of several days. */
    public DayMask getDayMask() {
        // Only an exact match returns a single day. Mask 3 (Monday+Tuesday) and mask 0 both give
        // AllDays, just like 127.
        for (DayMask day : DayMask.values()) {
            if (day.getValue() == mDayMask) {
                return day;
            }
        }
        return DayMask.AllDays;
    }

    public int getParsedDayMask() {
        return mDayMask;
    }

    public void setParsedDayMask(int dayMask) {
        mDayMask = dayMask;
    }

    /** Whether the rule has ended: its end date is before today. */
    public boolean isDeprecated() {
        // If any one end field is DATE_INFINIT, the rule has no end and is never deprecated.
        if (mEndYear == DATE_INFINIT || mEndMonth == DATE_INFINIT || mEndDay == DATE_INFINIT) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        // Packs each date as year*10000 + month*100 + day so that one int comparison orders dates.
        // Calendar.MONTH is 0-based, hence the +1; day 5 of month 3 adds 305.
        int now = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100
                + today.get(Calendar.DAY_OF_MONTH);
        // The comparison is strict, so the rule is still live on its end day and deprecated only
        // from the next day.
        return mEndYear * 10000 + mEndMonth * 100 + mEndDay < now;
    }

    public void setEndDay(int endDay) {
        mEndDay = endDay;
    }

    public void setEndMonth(int endMonth) {
        mEndMonth = endMonth;
    }

    public void setEndYear(int endYear) {
        mEndYear = endYear;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    public void setRandomTimeRange(int randomTimeRange) {
        mRandomTimeRange = randomTimeRange;
    }
}
