/*
 * Reads a past execution's JSON once in the constructor into its ids, labels, state strings, start
 * time and a list of HistoryCommand, one per entry of "commands". Every field is fixed after
 * construction, and missing string fields give null. HistoryCommand reads each command's device,
 * name, state and failure type the same way.
 */
package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
    /**
     * Filled only by the constructor and returned as is by getCommands, so callers share this
     * list.
     */
    private final List<HistoryCommand> mCommands = new ArrayList<>();

    public HistoryExecution(JSONObject json) {
        mId = json.optString("id", null);
        mLabel = json.optString("label", null);
        mType = json.optString("type", null);
        mSubType = json.optString("subType", null);
        mState = json.optString("state", null);
        mFailureType = json.optString("failureType", null);
        // Only the start is kept, from "startTime"; "endTime" is not read, and a missing start
        // gives 0.
        mTime = json.optLong("startTime");
        JSONArray commands = json.optJSONArray("commands");
        // Checking commands for null in the loop condition leaves the list empty when "commands"
        // is missing. Entries keep the array's order.
        for (int i = 0; commands != null && i < commands.length(); i++) {
            mCommands.add(new HistoryCommand(commands.optJSONObject(i)));
        }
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

    /** The commands the execution sent, each with its device and result. */
    public List<HistoryCommand> getCommands() {
        return mCommands;
    }

    /** A command of a history execution: {"deviceURL","command","state","failureType",..}. */
    public static class HistoryCommand {
        private final String mDeviceUrl;
        private final String mCommandName;
        private final String mState;
        private final String mFailureType;

        /**
         * Package-private, so instances come from HistoryExecution or other code in this package;
         * missing fields give null.
         */
        HistoryCommand(JSONObject json) {
            mDeviceUrl = json.optString("deviceURL", null);
            mCommandName = json.optString("command", null);
            mState = json.optString("state", null);
            mFailureType = json.optString("failureType", null);
        }

        public String getDeviceUrl() {
            return mDeviceUrl;
        }

        public String getCommandName() {
            return mCommandName;
        }

        public String getState() {
            return mState;
        }

        public String getFailureType() {
            return mFailureType;
        }
    }
}
