/*
 * Holds a scenario as a plain model: the JSON constructor reads it from a server object, toJSON
 * writes the same fields back, and Builder makes new groups or edited copies of existing ones.
 * Builder edits a scratch ActionGroup, and build() copies it into a fresh group each time, so a
 * built group shares its action list neither with the builder nor with the group the builder was
 * copied from. The Action objects inside the lists are shared, not copied.
 */
package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of actions (a scenario). JSON: {"oid","label","metadata":"<json string>","creationTime",
 * "lastUpdateTime","actions":[Action]}.
 */
public class ActionGroup {
    private String mOid;
    private String mLabel;
    private String mMetadata;
    private long mCreationTime;
    private long mLastUpdateTime;
    private List<Action> mActions = new ArrayList<>();

    public ActionGroup() {
    }

    public ActionGroup(JSONObject json) {
        mOid = json.optString("oid", null);
        mLabel = json.optString("label", null);
        // The metadata stays as its raw JSON text; nothing here parses it.
        mMetadata = json.optString("metadata", null);
        // optLong gives 0 when a time is missing or not a number.
        mCreationTime = json.optLong("creationTime");
        mLastUpdateTime = json.optLong("lastUpdateTime");
        // A missing "actions" array gives an empty list through listFromJSON, so mActions is never
        // null after this constructor.
        mActions = Action.listFromJSON(json.optJSONArray("actions"));
    }

    public String getActionGroupOID() {
        return mOid;
    }

    public String getActionGroupName() {
        return mLabel;
    }

    public List<Action> getActions() {
        // The live list: adding to it changes what toJSON writes.
        return mActions;
    }

    public String getMetadata() {
        return mMetadata;
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so an unset oid, label or metadata
            // is absent from the output rather than written as JSON null.
            json.put("oid", mOid);
            json.put("label", mLabel);
            json.put("metadata", mMetadata);
            json.put("creationTime", mCreationTime);
            json.put("lastUpdateTime", mLastUpdateTime);
            JSONArray actions = new JSONArray();
            for (Action action : mActions) {
                actions.put(action.toJSON());
            }
            json.put("actions", actions);
        } catch (JSONException ignored) {
            // put() only throws on a null key or a non-finite number
        }
        return json;
    }

    /** Builds a new group, or a changed copy of an existing one. */
    public static class Builder {
        /**
         * The scratch group the setters write into; only copies of it leave the builder.
         */
        private final ActionGroup mGroup = new ActionGroup();

        public Builder() {
        }

        public Builder(ActionGroup actionGroup) {
            mGroup.mOid = actionGroup.mOid;
            mGroup.mLabel = actionGroup.mLabel;
            mGroup.mMetadata = actionGroup.mMetadata;
            mGroup.mCreationTime = actionGroup.mCreationTime;
            mGroup.mLastUpdateTime = actionGroup.mLastUpdateTime;
            // The list is copied so addAction on the builder leaves the source group's actions
            // unchanged.
            mGroup.mActions = new ArrayList<>(actionGroup.mActions);
        }

        public Builder oid(String oid) {
            mGroup.mOid = oid;
            return this;
        }

        public Builder name(String name) {
            mGroup.mLabel = name;
            return this;
        }

        public Builder metadata(String metadata) {
            mGroup.mMetadata = metadata;
            return this;
        }

        public Builder addAction(Action action) {
            mGroup.mActions.add(action);
            return this;
        }

        public Builder setActions(List<Action> actions) {
            // null clears the actions instead of storing null.
            mGroup.mActions = actions != null ? new ArrayList<>(actions) : new ArrayList<>();
            return this;
        }

        /**
         * A new group on each call, so build can be called again and later builder changes do not
         * reach groups already built; the times have no setter, so they stay 0 for a new Builder
         * and keep the source's values for a copy.
         */
        public ActionGroup build() {
            ActionGroup group = new ActionGroup();
            group.mOid = mGroup.mOid;
            group.mLabel = mGroup.mLabel;
            group.mMetadata = mGroup.mMetadata;
            group.mCreationTime = mGroup.mCreationTime;
            group.mLastUpdateTime = mGroup.mLastUpdateTime;
            group.mActions = new ArrayList<>(mGroup.mActions);
            return group;
        }
    }
}
