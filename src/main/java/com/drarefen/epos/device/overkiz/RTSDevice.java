package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;

import org.json.JSONObject;


/**
 * A one-way (RTS) device: it reports no state.
 */
public class RTSDevice extends Device {

    /**
     * Adds no state readers, since a one-way device has nothing to report.
     */
    public RTSDevice(JSONObject json) {
        super(json);
    }
}
