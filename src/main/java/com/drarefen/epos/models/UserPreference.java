package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * A preference stored on the server for the user (userPreferences). JSON: {"oid","name","value"}.
 */
public class UserPreference {
    private final String mOid;
    private final String mName;
    private final String mValue;

    /**
     * Each field is null when its key is missing, so a preference may have no name or value.
     */
    public UserPreference(JSONObject json) {
        mOid = json.optString("oid", null);
        mName = json.optString("name", null);
        mValue = json.optString("value", null);
    }

    public String getOid() {
        return mOid;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
