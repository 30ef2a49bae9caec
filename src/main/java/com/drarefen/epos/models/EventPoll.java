package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * One event from the event poll (POST events/{id}/fetch). JSON: {"name":"<EventName>","timestamp":<ms>, ...} with
 * the fields of its kind (deviceURL, gatewayId, execId, triggerID, ...); {@link #getJson()} gives the whole object.
 */
public class EventPoll {
    private final JSONObject mJson;

    public EventPoll(JSONObject json) {
        // The object is kept, not copied: getJson() returns this same instance, so edits to it
        // change what every getter returns.
        mJson = json;
    }

    public String getEventName() {
        // Null when the key is absent. A non-string value comes back as its text.
        return mJson.optString("name", null);
    }

    public String getGatewayId() {
        return mJson.optString("gatewayId", null);
    }

    public String getTriggerID() {
        return mJson.optString("triggerID", null);
    }

    public String getDeviceUrl() {
        return mJson.optString("deviceURL", null);
    }

    public String getExecId() {
        return mJson.optString("execId", null);
    }

    public JSONObject getJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
