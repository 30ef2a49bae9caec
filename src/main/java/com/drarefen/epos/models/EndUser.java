package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The account's main user (enduser/mainAccount).
 * JSON: {"userId","title","firstName","lastName","email","emails":[..],"country"}.
 */
public class EndUser {
    private final JSONObject mJson;
    private final List<String> mEmails;

    public EndUser(JSONObject json) {
        // Keeps the given object itself, not a copy. The getters read it live, but the emails list
        // is fixed here.
        mJson = json;
        mEmails = ConditionGroupEvaluationStatus.strings(json.optJSONArray("emails"));
    }

    public String getTitle() {
        // A missing field reads as null, not as an empty string.
        return mJson.optString("title", null);
    }

    public String getFirstName() {
        return mJson.optString("firstName", null);
    }

    public String getLastName() {
        return mJson.optString("lastName", null);
    }

    /** The e-mail addresses of the account (alerts can go to them). */
    public List<String> getEmails() {
        return mEmails;
    }

    /** The end user as sent back by PUT enduser/mainAccount (all the fields it was read with). */
    public JSONObject toJSON() {
        try {
            // Round-tripping through text gives a separate object, so changing the result leaves
            // this user unchanged.
            return new JSONObject(mJson.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
