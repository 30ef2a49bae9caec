/*
 * Holds one planned action group run, read once from its JSON by the constructor and never
 * changed. Of the listed fields, "id" and "executionType" are not read, and missing strings give
 * null.
 */
package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * An action group run planned at a time (exec/schedule, delayed triggers).
 * JSON: {"id","label","actionGroupOID","executionType","executionSubType":"TIME_TRIGGER","time":<ms>,"triggerId"}.
 */
public class ScheduledActionGroup {
    private final String mLabel;
    private final String mActionGroupOID;
    private final String mExecutionSubType;
    private final long mUtcTime;
    private final String mTriggerId;

    public ScheduledActionGroup(JSONObject json) {
        mLabel = json.optString("label", null);
        mActionGroupOID = json.optString("actionGroupOID", null);
        mExecutionSubType = json.optString("executionSubType", null);
        // Read from "time"; a missing time gives 0, which reads as the epoch itself.
        mUtcTime = json.optLong("time");
        mTriggerId = json.optString("triggerId", null);
    }

    public String getTriggerId() {
        return mTriggerId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getActionGroupOID() {
        return mActionGroupOID;
    }

    /** The planned time, in ms since the epoch. */
    public long getUtcTime() {
        return mUtcTime;
    }

    public String getExecutionSubType() {
        return mExecutionSubType;
    }
}
