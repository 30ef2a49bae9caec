/*
 * Wraps one execution read from the server's JSON, keeping its id, its parsed state and the action
 * group it runs. The constructor does all the reading, so every field is fixed once built.
 * getFirstActionDeviceURLOrNULL then searches the action groups for a device to link the execution
 * to.
 */
package com.drarefen.epos.models;

import com.drarefen.epos.enums.EPExecutionState;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An execution in progress (exec/current). JSON: {"id","owner","state":"TRANSMITTED|IN_PROGRESS|COMPLETED|FAILED",
 * "executionType","executionSubType","startTime","actionGroup":{"label","actions":[Action]}}.
 */
public class Execution {
    private final String mId;
    private final EPExecutionState mState;
    private final List<ActionGroup> mActionGroups = new ArrayList<>();

    public Execution(JSONObject json) {
        mId = json.optString("id", null);
        mState = EPExecutionState.fromString(json.optString("state"));
        JSONObject actionGroup = json.optJSONObject("actionGroup");
        if (actionGroup != null) {
            mActionGroups.add(new ActionGroup(actionGroup));
        }
    }

    public String getId() {
        return mId;
    }

    public EPExecutionState getState() {
        return mState;
    }

    public List<ActionGroup> getActionGroups() {
        return mActionGroups;
    }

    /** The device URL of the first action, or null when the execution has none. */
    public String getFirstActionDeviceURLOrNULL() {
        // The method returns inside the inner loop, so the result is the first action of the first
        // group that has any. Groups with no actions are passed over, and an execution without
        // "actionGroup" gives null.
        for (ActionGroup actionGroup : mActionGroups) {
            for (Action action : actionGroup.getActions()) {
                return action.getDeviceUrl();
            }
        }
        return null;
    }
}
