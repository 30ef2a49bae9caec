/*
 * Models a trigger of the setup, either built by the app from a label, condition, effects and
 * intervals, or read from the server's JSON, and serialises it with toJSON. The JSON constructor
 * also stores the full text it read as the object string. Later setters change the fields but not
 * that text, so getObjectString keeps returning what the server sent until setObjectString
 * replaces it. An app-built trigger has no object string, so getObjectString falls back to toJSON.
 * Nested parts are parsed and written by StaticDeviceStateCondition, Effects and
 * SchedulingIntervals.
 */
package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An "if-then" trigger of the setup (setup/triggers): when its condition holds (within its intervals), its effects run.
 * JSON (names chosen from the accessors): {"oid","label","mode":"active|inactive|scheduled","metaData":"<text>",
 * "allowExecuteOnEnabled":bool,"conditionBlock":StaticDeviceStateCondition,"effects":[Effects],
 * "intervals":[SchedulingIntervals]}.
 * {@link #getObjectString()} is the trigger's JSON text as read from the server; {@link #setObjectString} replaces it
 * (an update sent with its object string sends that text as it is).
 */
public class SetupTrigger {

    public enum TriggerMode {
        active, inactive, scheduled
    }

    private String mOid;
    private String mLabel;
    /**
     * A trigger starts active, and the JSON constructor keeps this default when "mode" is missing
     * or matches no constant.
     */
    private TriggerMode mMode = TriggerMode.active;
    private String mMetaData;
    private boolean mAllowExecuteOnEnabled;
    private StaticDeviceStateCondition mConditionBlock;
    private List<Effects> mEffects;
    private List<SchedulingIntervals> mIntervals;
    private String mObjectString;

    /**
     * Leaves oid, metadata and the object string null and allowExecuteOnEnabled false. Effects and
     * intervals are stored as the passed lists, which may be null.
     */
    public SetupTrigger(String label, StaticDeviceStateCondition conditionBlock, List<Effects> effects,
                        List<SchedulingIntervals> intervals) {
        mLabel = label;
        mConditionBlock = conditionBlock;
        mEffects = effects;
        mIntervals = intervals;
    }

    public SetupTrigger(JSONObject json) {
        mOid = json.optString("oid", null);
        mLabel = json.optString("label", null);
        // The match ignores case, so "ACTIVE" or "Scheduled" match; anything else keeps the
        // default, active.
        for (TriggerMode mode : TriggerMode.values()) {
            if (mode.name().equalsIgnoreCase(json.optString("mode"))) {
                mMode = mode;
            }
        }
        mMetaData = json.optString("metaData", null);
        mAllowExecuteOnEnabled = json.optBoolean("allowExecuteOnEnabled");
        JSONObject conditionBlock = json.optJSONObject("conditionBlock");
        mConditionBlock = conditionBlock != null ? new StaticDeviceStateCondition(conditionBlock) : null;
        // Effects always end up as a list, empty when the field is missing, and non-object entries
        // are skipped.
        mEffects = new ArrayList<>();
        JSONArray effects = json.optJSONArray("effects");
        if (effects != null) {
            for (int i = 0; i < effects.length(); i++) {
                JSONObject effect = effects.optJSONObject(i);
                if (effect != null) {
                    mEffects.add(new Effects(effect));
                }
            }
        }
        // Unlike effects, intervals stay null when the field is missing, and toJSON then leaves
        // "intervals" out instead of writing an empty array.
        JSONArray intervals = json.optJSONArray("intervals");
        if (intervals != null) {
            mIntervals = new ArrayList<>();
            for (int i = 0; i < intervals.length(); i++) {
                JSONObject interval = intervals.optJSONObject(i);
                if (interval != null) {
                    mIntervals.add(new SchedulingIntervals(interval));
                }
            }
        }
        // Taken from the input object after parsing, so it holds the server's text, not a rewrite
        // of the parsed fields.
        mObjectString = json.toString();
    }

    public String getOid() {
        return mOid;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getMetaData() {
        return mMetaData;
    }

    public void setMetaData(String metaData) {
        mMetaData = metaData;
    }

    public TriggerMode getMode() {
        return mMode;
    }

    public void setMode(TriggerMode mode) {
        mMode = mode;
    }

    public void setAllowExecuteOnEnabled(boolean allowExecuteOnEnabled) {
        mAllowExecuteOnEnabled = allowExecuteOnEnabled;
    }

    public StaticDeviceStateCondition getConditionBlock() {
        return mConditionBlock;
    }

    public void setConditionBlock(StaticDeviceStateCondition conditionBlock) {
        mConditionBlock = conditionBlock;
    }

    public List<Effects> getEffects() {
        return mEffects;
    }

    public void setEffects(List<Effects> effects) {
        mEffects = effects;
    }

    /**
     * Creates the list on first use, since the app constructor may have been given null.
     */
    public void addEffects(Effects effects) {
        if (mEffects == null) {
            mEffects = new ArrayList<>();
        }
        mEffects.add(effects);
    }

    public List<SchedulingIntervals> getIntervals() {
        return mIntervals;
    }

    public void setIntervals(List<SchedulingIntervals> intervals) {
        mIntervals = intervals;
    }

    /** The JSON text of the trigger as read from the server (or as built, for a new one). */
    public String getObjectString() {
        // Setters do not refresh this text. After editing a trigger read from the server, only
        // toJSON or setObjectString reflects the changes.
        return mObjectString != null ? mObjectString : toJSON();
    }

    public void setObjectString(String objectString) {
        mObjectString = objectString;
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("oid", mOid);
            json.put("label", mLabel);
            json.put("mode", mMode != null ? mMode.name() : null);
            json.put("metaData", mMetaData);
            json.put("allowExecuteOnEnabled", mAllowExecuteOnEnabled);
            json.put("conditionBlock", mConditionBlock != null ? mConditionBlock.toJSON() : null);
            // "effects" is always written, as [] when the list is null or empty, and null entries
            // are skipped.
            JSONArray effects = new JSONArray();
            if (mEffects != null) {
                for (Effects effect : mEffects) {
                    if (effect != null) {
                        effects.put(effect.toJSON());
                    }
                }
            }
            json.put("effects", effects);
            if (mIntervals != null) {
                JSONArray intervals = new JSONArray();
                for (SchedulingIntervals interval : mIntervals) {
                    intervals.put(interval.toJSON());
                }
                json.put("intervals", intervals);
            }
        } catch (JSONException ignored) {
            // put() only throws on a null key or a non-finite number
        }
        return json.toString();
    }
}
