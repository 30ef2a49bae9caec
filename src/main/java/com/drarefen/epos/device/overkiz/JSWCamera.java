/*
 * Declares a camera as a plain Device built from its JSON, with nothing added.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;

import org.json.JSONObject;


/**
 * A camera.
 */
public class JSWCamera extends Device {

    public JSWCamera(JSONObject json) {
        super(json);
    }
}
