/*
 * Models one timed action of a calendar day: whether it fires at a clock time, at dawn or at dusk,
 * its hours, minutes and both offsets, whether it is enabled, and the action group it runs. The
 * JSON constructor reads these with defaults for missing keys, and toJSON writes every field back
 * whatever the type, nesting the action group through ActionGroup.toJSON.
 */
package com.drarefen.epos.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A timed action of a calendar day: run an action group at a time of day (TIME: hours, minutes), or at dawn or dusk
 * plus an offset in minutes. JSON (names chosen from the accessors): {"type":"TIME|DAWN|DUSK","hours","minutes",
 * "dawnOffset","duskOffset","enabled","actionGroup":ActionGroup}.
 */
public class CalendarDayActionTrigger {

    public enum TriggerType {
        TIME, DAWN, DUSK;

        /** The type of that name (any case); TIME for an unknown name. */
        public static TriggerType fromString(String value) {
            for (TriggerType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return TIME;
        }
    }

    private TriggerType mTriggerType = TriggerType.TIME;
    private int mHours;
    private int mMinutes;
    private int mDawnOffset;
    private int mDuskOffset;
    /**
     * Defaults to true, so a new trigger is enabled; the JSON constructor uses the same default
     * when "enabled" is missing.
     */
    private boolean mEnabled = true;
    private ActionGroup mLocalActionGroup;

    public CalendarDayActionTrigger() {
    }

    public CalendarDayActionTrigger(JSONObject json) {
        mTriggerType = TriggerType.fromString(json.optString("type"));
        // optInt gives 0 for missing keys, so a trigger with no times reads as 00:00 with zero
        // dawn and dusk offsets.
        mHours = json.optInt("hours");
        mMinutes = json.optInt("minutes");
        mDawnOffset = json.optInt("dawnOffset");
        mDuskOffset = json.optInt("duskOffset");
        mEnabled = json.optBoolean("enabled", true);
        JSONObject actionGroup = json.optJSONObject("actionGroup");
        // null when the JSON has no "actionGroup" object.
        mLocalActionGroup = actionGroup != null ? new ActionGroup(actionGroup) : null;
    }

    public int getHours() {
        return mHours;
    }

    public void setHours(int hours) {
        mHours = hours;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public void setMinutes(int minutes) {
        mMinutes = minutes;
    }

    public int getDawnOffset() {
        return mDawnOffset;
    }

    public void setDawnOffset(int dawnOffset) {
        mDawnOffset = dawnOffset;
    }

    public int getDuskOffset() {
        return mDuskOffset;
    }

    public void setDuskOffset(int duskOffset) {
        mDuskOffset = duskOffset;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public ActionGroup getLocalActionGroup() {
        return mLocalActionGroup;
    }

    public void setLocalActionGroup(ActionGroup localActionGroup) {
        mLocalActionGroup = localActionGroup;
    }

    public TriggerType getTriggerType() {
        return mTriggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        mTriggerType = triggerType;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // A null type removes the key, and reading that JSON back gives TIME through
            // fromString.
            json.put("type", mTriggerType != null ? mTriggerType.name() : null);
            json.put("hours", mHours);
            json.put("minutes", mMinutes);
            json.put("dawnOffset", mDawnOffset);
            json.put("duskOffset", mDuskOffset);
            json.put("enabled", mEnabled);
            // Written as a nested object, not as text; a null group removes the key, so
            // "actionGroup" is absent from the output.
            json.put("actionGroup", mLocalActionGroup != null ? mLocalActionGroup.toJSON() : null);
        } catch (JSONException ignored) {
            // put() only throws on a null key or a non-finite number
        }
        return json;
    }
}
