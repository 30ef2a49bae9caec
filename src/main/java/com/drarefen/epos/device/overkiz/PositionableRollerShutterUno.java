package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A roller shutter that reports the position it was sent to.
 */
public class PositionableRollerShutterUno extends AbstractPositionableUno {

    /**
     * All behaviour comes from AbstractPositionableUno, as for the Uno screen and window.
     */
    public PositionableRollerShutterUno(JSONObject json) {
        super(json);
    }
}
