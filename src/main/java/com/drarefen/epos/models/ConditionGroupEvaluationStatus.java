/*
 * Reads a condition group's evaluation result from JSON into a status string and two lists of
 * device URLs. Its strings helper also turns the arrays of other models into lists of strings.
 */
package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of GET setup/conditionGroups/{oid}/evaluate.
 * JSON: {"evaluationStatus":"YES|NO|FAILED","failedDevices":[url],"invalidatingDevices":[url]}.
 */
public class ConditionGroupEvaluationStatus {
    private final String mEvaluationStatus;
    private final List<String> mFailedDevices;
    private final List<String> mInvalidatingDevices;

    public ConditionGroupEvaluationStatus(JSONObject json) {
        // A missing status is null, so callers see neither YES, NO nor FAILED.
        mEvaluationStatus = json.optString("evaluationStatus", null);
        mFailedDevices = strings(json.optJSONArray("failedDevices"));
        mInvalidatingDevices = strings(json.optJSONArray("invalidatingDevices"));
    }

    /**
     * Returns an empty list, never null, when the array is missing; each element goes through
     * optString, so [1,"a"] gives "1" and "a".
     */
    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public String getEvaluationStatus() {
        return mEvaluationStatus;
    }

    public List<String> getFailedDevices() {
        return mFailedDevices;
    }

    public List<String> getInvalidatingDevices() {
        return mInvalidatingDevices;
    }
}
