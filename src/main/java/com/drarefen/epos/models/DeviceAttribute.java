package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * One attribute of a device (fixed information such as firmware or manufacturer), same JSON as a state:
 * {"name","type","value"}.
 */
public class DeviceAttribute extends DeviceState {

    /**
     * Parsed exactly like a state; a missing type reads as TYPE_STRING.
     */
    public DeviceAttribute(JSONObject json) {
        super(json);
    }
}
