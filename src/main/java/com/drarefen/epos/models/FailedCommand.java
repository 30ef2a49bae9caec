/*
 * Holds the fields of one failed command, read once from its JSON object by the constructor and
 * never changed afterwards; a missing string field gives null.
 */
package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * A command that failed in an execution (ExecutionStateChangedEvent "failedCommands").
 * JSON: {"deviceURL","command","failureType","rank"}.
 */
public class FailedCommand {
    private final String mDeviceUrl;
    private final String mCommandName;
    private final String mFailureType;
    private final int mRank;

    public FailedCommand(JSONObject json) {
        mDeviceUrl = json.optString("deviceURL", null);
        mCommandName = json.optString("command", null);
        mFailureType = json.optString("failureType", null);
        // A missing "rank" gives 0, so a rank of 0 cannot be told apart from no rank at all.
        mRank = json.optInt("rank");
    }

    public String getDeviceUrl() {
        return mDeviceUrl;
    }

    public String getCommandName() {
        return mCommandName;
    }

    public String getFailureType() {
        return mFailureType;
    }

    public int getRank() {
        return mRank;
    }
}
