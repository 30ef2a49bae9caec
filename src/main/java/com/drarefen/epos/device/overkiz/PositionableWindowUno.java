package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A window that reports the position it was sent to.
 */
public class PositionableWindowUno extends AbstractPositionableUno {

    /**
     * All behaviour comes from AbstractPositionableUno, as for the other Uno devices.
     */
    public PositionableWindowUno(JSONObject json) {
        super(json);
    }
}
