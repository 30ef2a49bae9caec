package com.drarefen.epos.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lock found by an OpenDoors discovery, to confirm. JSON (names from the accessors): {"deviceAddress","deviceLabel"}.
 */
public class OpenDoorsDeviceCandidate {
    private final String mDeviceAddress;
    private final String mDeviceLabel;

    public OpenDoorsDeviceCandidate(JSONObject json) {
        mDeviceAddress = json.optString("deviceAddress", null);
        mDeviceLabel = json.optString("deviceLabel", null);
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public String getDeviceLabel() {
        return mDeviceLabel;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // put() with a null value removes the key, so a null address or label is left out of
            // the output rather than written as JSON null.
            json.put("deviceAddress", mDeviceAddress);
            json.put("deviceLabel", mDeviceLabel);
        } catch (JSONException ignored) {
            // put() only throws on a null key
        }
        return json;
    }
}
