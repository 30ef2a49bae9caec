package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A side screen of a pergola.
 */
public class PergolaSideScreen extends AbstractPositionableClosure {

    /**
     * All behaviour comes from AbstractPositionableClosure; nothing is added here.
     */
    public PergolaSideScreen(JSONObject json) {
        super(json);
    }
}
