/*
 * Wraps the ScheduleWeekHours of one interval, built either from a value or from JSON, and writes
 * it back with toJSON.
 */
package com.drarefen.epos.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One interval of a trigger's schedule. JSON: {"weekHours":ScheduleWeekHours}.
 */
public class SchedulingIntervals {
    private final ScheduleWeekHours mWeekHours;

    public SchedulingIntervals(ScheduleWeekHours weekHours) {
        mWeekHours = weekHours;
    }

    public SchedulingIntervals(JSONObject json) {
        JSONObject weekHours = json.optJSONObject("weekHours");
        // A missing or non-object "weekHours" leaves the field null.
        mWeekHours = weekHours != null ? new ScheduleWeekHours(weekHours) : null;
    }

    public ScheduleWeekHours getWeekHours() {
        return mWeekHours;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, so no week hours gives {}.
            json.put("weekHours", mWeekHours != null ? mWeekHours.toJSON() : null);
        } catch (JSONException ignored) {
            // put() only throws on a null key
        }
        return json;
    }
}
