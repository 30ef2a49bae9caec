package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * A past execution (history/executions). JSON: {"id","label","type","subType","state","failureType":"NO_FAILURE|..",
 * "startTime","endTime","commands":[{"deviceURL","command","parameters","rank","dynamic","state","failureType"}]}.
 */
public class HistoryExecution {
    private final String mId;
    private final String mLabel;
    private final String mType;
    private final String mSubType;
    private final String mState;
    private final String mFailureType;
    private final long mTime;

    public HistoryExecution(JSONObject json) {
        mId = json.optString("id", null);
        mLabel = json.optString("label", null);
        mType = json.optString("type", null);
        mSubType = json.optString("subType", null);
        mState = json.optString("state", null);
        mFailureType = json.optString("failureType", null);
        mTime = json.optLong("startTime");
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getType() {
        return mType;
    }

    public String getSubType() {
        return mSubType;
    }

    public String getState() {
        return mState;
    }

    public String getFailureType() {
        return mFailureType;
    }

    /** When the execution started, in ms since the epoch. */
    public long getTime() {
        return mTime;
    }
}
