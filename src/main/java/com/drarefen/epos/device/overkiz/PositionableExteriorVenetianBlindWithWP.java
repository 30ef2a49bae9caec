/*
 * An exterior venetian blind that adds nothing to the slats orientation reading it inherits.
 */
package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * An exterior venetian blind.
 */
public class PositionableExteriorVenetianBlindWithWP extends PositionableExteriorVenetianBlind {

    public PositionableExteriorVenetianBlindWithWP(JSONObject json) {
        super(json);
    }
}
