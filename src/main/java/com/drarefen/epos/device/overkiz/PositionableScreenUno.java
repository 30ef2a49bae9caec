package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A screen that reports the position it was sent to.
 */
public class PositionableScreenUno extends AbstractPositionableUno {

    /**
     * All behaviour comes from AbstractPositionableUno, as for the Uno roller shutter.
     */
    public PositionableScreenUno(JSONObject json) {
        super(json);
    }
}
