package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of conditions on device states that the server evaluates (setup/conditionGroups).
 * JSON (names chosen from the accessors): {"oid","label","metaData":"<text>","conditions":[ConditionGroupCondition]}.
 * The app sets label and metaData as JSON string content (its quotes already escaped, see
 * LocalConditionGroupManager.getCurrentMeta); {@link #toJSON()} sends such text as that content, so the server
 * stores, and gives back, the unescaped text. Text that is not valid string content is sent as it is.
 */
public class ConditionGroup {
    private String mOid;
    private String mLabel;
    private String mMetaData;
    private List<ConditionGroupCondition> mConditions;

    /**
     * Leaves oid and metaData null; toJSON then drops those keys.
     */
    public ConditionGroup(String label, List<ConditionGroupCondition> conditions) {
        mLabel = label;
        mConditions = conditions;
    }

    public ConditionGroup(JSONObject json) {
        mOid = json.optString("oid", null);
        mLabel = json.optString("label", null);
        mMetaData = json.optString("metaData", null);
        mConditions = new ArrayList<>();
        JSONArray conditions = json.optJSONArray("conditions");
        if (conditions != null) {
            for (int i = 0; i < conditions.length(); i++) {
                JSONObject condition = conditions.optJSONObject(i);
                // Entries of "conditions" that are not objects are skipped.
                if (condition != null) {
                    mConditions.add(new ConditionGroupCondition(condition));
                }
            }
        }
    }

    public String getOid() {
        return mOid;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getMetaData() {
        return mMetaData;
    }

    public void setMetaData(String metaData) {
        mMetaData = metaData;
    }

    public List<ConditionGroupCondition> getConditions() {
        return mConditions;
    }

    public void setConditions(List<ConditionGroupCondition> conditions) {
        mConditions = conditions;
    }

    /** The text whose JSON string content {@code value} is, or {@code value} itself when it is not such content. */
    private static String stringContent(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Wrapping the value in ["..."] lets the parser unescape it as string content: a\"b
            // becomes a"b. An unescaped quote, as in a"b, fails to parse, and the value is sent
            // unchanged.
            JSONArray array = new JSONArray("[\"" + value + "\"]");
            // The length check catches a value that closes one string and opens another. For
            // example, a","b parses as two items and is kept as it is.
            return array.length() == 1 ? array.getString(0) : value;
        } catch (JSONException e) {
            return value;
        }
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("oid", mOid);
            // A null label or metaData stays null, and its key is dropped.
            json.put("label", stringContent(mLabel));
            json.put("metaData", stringContent(mMetaData));
            JSONArray conditions = new JSONArray();
            // Null conditions go out as an empty array, so the key is always present.
            if (mConditions != null) {
                for (ConditionGroupCondition condition : mConditions) {
                    conditions.put(condition.toJSON());
                }
            }
            json.put("conditions", conditions);
        } catch (JSONException ignored) {
            // put() only throws on a null key
        }
        return json;
    }
}
