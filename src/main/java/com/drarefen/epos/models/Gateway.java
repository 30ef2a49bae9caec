/*
 * Reads a gateway's JSON once in the constructor into its id, type numbers, status flags, update
 * state, function names and features. The two nested enums turn update strings into constants,
 * with UNKNOWN for anything they do not recognise. Alive, sync and update status can change later
 * through setters, and setUpdateStatus is the only path that changes upToDate after construction.
 */
package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A gateway (box) of the setup. JSON: {"gatewayId","type":34,"subType":4,"alive","timeReliable",
 * "connectivity":{"status","protocolVersion"},"syncInProgress","upToDate","updateStatus","updateCriticityLevel",
 * "functions":"A,B,..","mode","placeOID","features":[Feature],"weekPlanningActivated","sensorTriggersActivated"}.
 */
public class Gateway {

    public enum UpdateStatus {
        UP_TO_DATE, UPDATING, READY_TO_BE_UPDATED_BY_SERVER, NOT_UPDATABLE, UNKNOWN;

        /**
         * Matches the constant name ignoring case, so "up_to_date" gives UP_TO_DATE. Null, empty
         * or unrecognised text gives UNKNOWN, never null.
         */
        public static UpdateStatus fromString(String value) {
            for (UpdateStatus status : values()) {
                if (status.name().equalsIgnoreCase(value)) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    public enum UpdateCriticityLevel {
        BLOCKING, DEVICES_CONTROL_ONLY, BUG_FIX, UNKNOWN;

        /**
         * Uses the same matching as UpdateStatus.fromString: case is ignored, and anything
         * unrecognised, including a missing field read as "", gives UNKNOWN.
         */
        public static UpdateCriticityLevel fromString(String value) {
            for (UpdateCriticityLevel level : values()) {
                if (level.name().equalsIgnoreCase(value)) {
                    return level;
                }
            }
            return UNKNOWN;
        }
    }

    private final String mGatewayId;
    private final int mType;
    private final int mSubType;
    private boolean mAlive;
    private boolean mSyncInProgress;
    private boolean mUpToDate;
    private UpdateStatus mUpdateStatus;
    private UpdateCriticityLevel mUpdateCriticityLevel;
    private final List<String> mFunctions = new ArrayList<>();
    private final List<Feature> mFeatures = new ArrayList<>();

    public Gateway(JSONObject json) {
        mGatewayId = json.optString("gatewayId", null);
        mType = json.optInt("type");
        mSubType = json.optInt("subType");
        mAlive = json.optBoolean("alive");
        mSyncInProgress = json.optBoolean("syncInProgress");
        // Read on its own from "upToDate", so it can disagree with the update status until
        // setUpdateStatus sets both.
        mUpToDate = json.optBoolean("upToDate");
        mUpdateStatus = UpdateStatus.fromString(json.optString("updateStatus"));
        mUpdateCriticityLevel = UpdateCriticityLevel.fromString(json.optString("updateCriticityLevel"));
        // A missing field reads as "", which the isEmpty check skips, since splitting "" would
        // store one empty name. Otherwise "A, B" splits into "A" and "B" after trimming.
        String functions = json.optString("functions");
        if (!functions.isEmpty()) {
            for (String function : Arrays.asList(functions.split(","))) {
                mFunctions.add(function.trim());
            }
        }
        JSONArray features = json.optJSONArray("features");
        if (features != null) {
            for (int i = 0; i < features.length(); i++) {
                // Entries that are not JSON objects give null here and are left out.
                JSONObject feature = features.optJSONObject(i);
                if (feature != null) {
                    mFeatures.add(new Feature(feature));
                }
            }
        }
    }

    public String getGateWayId() {
        return mGatewayId;
    }

    public int getType() {
        return mType;
    }

    public int getSubType() {
        return mSubType;
    }

    public boolean isAlive() {
        return mAlive;
    }

    public void setAlive(boolean alive) {
        mAlive = alive;
    }

    public boolean isSyncInProgress() {
        return mSyncInProgress;
    }

    public void setSyncInProgress(boolean syncInProgress) {
        mSyncInProgress = syncInProgress;
    }

    public boolean isUpToDate() {
        return mUpToDate;
    }

    public UpdateStatus getUpdateStatus() {
        return mUpdateStatus;
    }

    /** Also sets upToDate, which follows the status. */
    public void setUpdateStatus(UpdateStatus updateStatus) {
        mUpdateStatus = updateStatus;
        mUpToDate = updateStatus == UpdateStatus.UP_TO_DATE;
    }

    public UpdateCriticityLevel getUpdateCriticityLevel() {
        return mUpdateCriticityLevel;
    }

    /**
     * Exact, case-sensitive match against the trimmed names taken from "functions".
     */
    public boolean haveFunction(String function) {
        return mFunctions.contains(function);
    }

    /**
     * Returns the gateway's own list, so changes to it change the gateway.
     */
    public List<Feature> getFeatures() {
        return mFeatures;
    }
}
