package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;

import org.json.JSONObject;


/**
 * An alarm that reports no state.
 */
public class StatelessAlarmController extends Device {

    /**
     * Adds no state readers, since this alarm reports nothing.
     */
    public StatelessAlarmController(JSONObject json) {
        super(json);
    }
}
