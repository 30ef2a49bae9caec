/*
 * Declares a drop-arm awning whose whole behaviour comes from AbstractPositionableClosure.
 */
package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A drop-arm awning.
 */
public class DropArmAwning extends AbstractPositionableClosure {

    public DropArmAwning(JSONObject json) {
        super(json);
    }
}
