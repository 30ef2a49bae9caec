package com.drarefen.epos.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A calendar rule for every day from its start date to its end date.
 * JSON: {"dailyCalendarRule":{CalendarRule fields,"endDay","endMonth","endYear"}} (DATE_INFINIT: no end).
 */
public class CalendarRuleDaily extends CalendarRule {
    private final int mEndDay;
    private final int mEndMonth;
    private final int mEndYear;

    public CalendarRuleDaily(JSONObject json) {
        super(json);
        // A missing end field reads as DATE_INFINIT, so a rule without an end date never ends.
        mEndDay = json.optInt("endDay", DATE_INFINIT);
        mEndMonth = json.optInt("endMonth", DATE_INFINIT);
        mEndYear = json.optInt("endYear", DATE_INFINIT);
    }

    @Override
    protected String getKind() {
        return "dailyCalendarRule";
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        // All three end fields are written even when DATE_INFINIT, so a re-read rule keeps "no
        // end".
        json.put("endDay", mEndDay);
        json.put("endMonth", mEndMonth);
        json.put("endYear", mEndYear);
    }
}
