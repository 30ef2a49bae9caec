package com.drarefen.epos.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When in the week a trigger may fire: from {@code start} to {@code stop} (minutes of the day) on the days of
 * {@code dayMask} (sum of CalendarRuleWeekly.DayMask values). JSON: {"start","stop","dayMask"}.
 */
public class ScheduleWeekHours {
    private final int mStartMinutes;
    private final int mStopMinutes;
    private final int mDayMask;

    /**
     * There is no range check, so values are stored as given. Example: 08:30 to 18:00 is start
     * 510, stop 1080.
     */
    public ScheduleWeekHours(int startMinutes, int stopMinutes, int dayMask) {
        mStartMinutes = startMinutes;
        mStopMinutes = stopMinutes;
        mDayMask = dayMask;
    }

    public ScheduleWeekHours(JSONObject json) {
        // Missing keys become 0, so an empty object gives 0:00 to 0:00 on no days.
        this(json.optInt("start"), json.optInt("stop"), json.optInt("dayMask"));
    }

    public int getStartMinutes() {
        return mStartMinutes;
    }

    public int getStopMinutes() {
        return mStopMinutes;
    }

    public int getDayMask() {
        return mDayMask;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // Ints are always written, so all three keys are present.
            json.put("start", mStartMinutes);
            json.put("stop", mStopMinutes);
            json.put("dayMask", mDayMask);
        } catch (JSONException ignored) {
            // put() only throws on a null key
        }
        return json;
    }
}
