package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One condition of a condition group: every device whose controllable name is in {@code controllableNames} has its
 * state {@code stateName} compared ({@code operator}, e.g. EQUAL) with {@code value}.
 * JSON (names chosen from the accessors): {"stateName","value","operator","controllableNames":[..]}.
 */
public class ConditionGroupCondition {
    private final String mStateName;
    private final String mStateValue;
    private final String mOperatorName;
    private final List<String> mControllableNames;

    public ConditionGroupCondition(String stateName, String stateValue, String operatorName,
                                   List<String> controllableNames) {
        mStateName = stateName;
        mStateValue = stateValue;
        mOperatorName = operatorName;
        mControllableNames = controllableNames;
    }

    public ConditionGroupCondition(JSONObject json) {
        // Missing fields become null. A missing controllableNames becomes an empty list, never
        // null.
        this(json.optString("stateName", null), json.optString("value", null), json.optString("operator", null),
                ConditionGroupEvaluationStatus.strings(json.optJSONArray("controllableNames")));
    }

    public String getStateName() {
        return mStateName;
    }

    public String getStateValue() {
        return mStateValue;
    }

    public String getOperatorName() {
        return mOperatorName;
    }

    public List<String> getControllableNames() {
        return mControllableNames;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("stateName", mStateName);
            json.put("value", mStateValue);
            json.put("operator", mOperatorName);
            // A null list is sent as [] so the key is always present. Null stateName, value or
            // operator drop their keys.
            json.put("controllableNames", mControllableNames != null ? new JSONArray(mControllableNames) : new JSONArray());
        } catch (JSONException ignored) {
            // put() only throws on a null key
        }
        return json;
    }
}
