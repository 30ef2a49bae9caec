package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A day profile of the setup's calendar (setup/calendar/days): its timed actions. Calendar rules say on which dates
 * it applies. JSON (names chosen from the accessors): {"oid","label","type":"WORK_DAY","metadata",
 * "actions":[CalendarDayActionTrigger]}. A local day ({@link #setLocal(boolean)}) is one made on the phone and not yet
 * created on the server.
 */
public class CalendarDay {

    public enum DayType {
        WORK_DAY
    }

    private String mOid;
    private String mLabel;
    /**
     * The JSON constructor does not read "type", so a parsed day always has WORK_DAY.
     */
    private DayType mType = DayType.WORK_DAY;
    private String mMetadata;
    /**
     * Not read from or written to JSON, so it is false for every parsed day.
     */
    private boolean mLocal;
    private List<CalendarDayActionTrigger> mListActions = new ArrayList<>();

    public CalendarDay() {
    }

    public CalendarDay(JSONObject json) {
        mOid = json.optString("oid", null);
        mLabel = json.optString("label", null);
        mMetadata = json.optString("metadata", null);
        JSONArray actions = json.optJSONArray("actions");
        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.optJSONObject(i);
                if (action != null) {
                    mListActions.add(new CalendarDayActionTrigger(action));
                }
            }
        }
    }

    public String getOid() {
        return mOid;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setType(DayType type) {
        mType = type;
    }

    public void setMetadata(String metadata) {
        mMetadata = metadata;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public void setLocal(boolean local) {
        mLocal = local;
    }

    public List<CalendarDayActionTrigger> getListActions() {
        return mListActions;
    }

    public void setListActions(List<CalendarDayActionTrigger> listActions) {
        // The given list is kept, not copied. Null becomes empty.
        mListActions = listActions != null ? listActions : new ArrayList<>();
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("oid", mOid);
            json.put("label", mLabel);
            // A null type leaves the "type" key out.
            json.put("type", mType != null ? mType.name() : null);
            json.put("metadata", mMetadata);
            JSONArray actions = new JSONArray();
            for (CalendarDayActionTrigger action : mListActions) {
                actions.put(action.toJSON());
            }
            json.put("actions", actions);
        } catch (JSONException ignored) {
            // put() only throws on a null key or a non-finite number
        }
        // This returns the JSON text, not a JSONObject.
        return json.toString();
    }
}
