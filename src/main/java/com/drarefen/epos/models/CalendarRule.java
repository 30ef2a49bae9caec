package com.drarefen.epos.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule of the setup's calendar (setup/calendar/rules): from its start date, which calendar day (a day profile with
 * timed actions, {@code calendarDayOid}) applies. Rules with a higher priority win; a final rule stops the search.
 * JSON: {"<kind>":{"oid","priority","finalRule","startDay","startMonth"(1-12),"startYear","calendarDayOid", ..}}
 * with kind weeklyCalendarRule, specificDayCalendarRule or dailyCalendarRule (JSONCalendarRuleParser reads the same
 * shape); the (JSONObject) constructors take the inner object. The local calendar day is the CalendarDay object the
 * rule uses; it is not part of the rule's JSON.
 */
public abstract class CalendarRule implements Cloneable {

    /** The value of the end day, month and year of a rule that never ends. */
    public static final int DATE_INFINIT = -1;

    protected String mOid;
    protected int mPriority;
    protected boolean mFinalRule;
    protected int mStartDay;
    protected int mStartMonth;
    protected int mStartYear;
    protected String mCalendarDayOid;
    protected CalendarDay mLocalCalendarDay;

    protected CalendarRule() {
    }

    /**
     * Missing numbers read as 0. With startMonth running 1 to 12, a 0 month means it was absent.
     */
    protected CalendarRule(JSONObject json) {
        mOid = json.optString("oid", null);
        mPriority = json.optInt("priority");
        mFinalRule = json.optBoolean("finalRule");
        mStartDay = json.optInt("startDay");
        mStartMonth = json.optInt("startMonth");
        mStartYear = json.optInt("startYear");
        mCalendarDayOid = json.optString("calendarDayOid", null);
    }

    /** The key that wraps the rule in its JSON. */
    protected abstract String getKind();

    /** Writes the fields of the rule's kind into its inner JSON object. */
    protected void writeFields(JSONObject json) throws JSONException {
    }

    public String getOid() {
        return mOid;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setFinalRule(boolean finalRule) {
        mFinalRule = finalRule;
    }

    public void setStartDay(int startDay) {
        mStartDay = startDay;
    }

    public void setStartMonth(int startMonth) {
        mStartMonth = startMonth;
    }

    public void setStartYear(int startYear) {
        mStartYear = startYear;
    }

    public String getCalendarDayOid() {
        return mCalendarDayOid;
    }

    public void setCalendarDayOid(String calendarDayOid) {
        mCalendarDayOid = calendarDayOid;
    }

    public CalendarDay getLocalCalendarDay() {
        return mLocalCalendarDay;
    }

    public void setLocalCalendarDay(CalendarDay localCalendarDay) {
        mLocalCalendarDay = localCalendarDay;
    }

    /**
     * The clone is shallow: the local calendar day is the same object in both, so changing it
     * through the clone changes it for the original.
     */
    @Override
    public CalendarRule clone() throws CloneNotSupportedException {
        return (CalendarRule) super.clone();
    }

    /** The rule as JSON object text, wrapped in its kind: {"weeklyCalendarRule":{..}}. */
    public String toJSON() {
        JSONObject rule = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            rule.put("oid", mOid);
            rule.put("priority", mPriority);
            rule.put("finalRule", mFinalRule);
            rule.put("startDay", mStartDay);
            rule.put("startMonth", mStartMonth);
            rule.put("startYear", mStartYear);
            // A null calendarDayOid leaves the key out.
            rule.put("calendarDayOid", mCalendarDayOid);
            // This runs after the common fields, so a subclass that puts one of the same keys
            // replaces its value.
            writeFields(rule);
            // getKind() must not be null. A null key makes put throw, and toJSON then returns
            // "{}".
            json.put(getKind(), rule);
        } catch (JSONException ignored) {
            // put() only throws on a null key or a non-finite number
        }
        return json.toString();
    }
}
