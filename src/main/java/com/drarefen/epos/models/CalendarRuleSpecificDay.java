package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * A calendar rule for one date (its start date). JSON: {"specificDayCalendarRule":{CalendarRule fields}}.
 */
public class CalendarRuleSpecificDay extends CalendarRule {

    /**
     * This kind has no fields of its own; only the CalendarRule fields are read.
     */
    public CalendarRuleSpecificDay(JSONObject json) {
        super(json);
    }

    /** {@code month} 1-12; {@code calendarDayOid} may be null. */
    public CalendarRuleSpecificDay(int day, int month, int year, String calendarDayOid) {
        // Only the start date and calendar day are set; that start date is the rule's single day.
        mStartDay = day;
        mStartMonth = month;
        mStartYear = year;
        mCalendarDayOid = calendarDayOid;
    }

    @Override
    protected String getKind() {
        return "specificDayCalendarRule";
    }
}
