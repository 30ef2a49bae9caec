package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A dimmable light of tunable white (colour temperature): a kind of DimmerHueSatOrCTLight (DeviceHelper tells
 * the two apart by excluding this one first).
 */
public class DimmerColorTemperatureLight extends DimmerHueSatOrCTLight {

    /**
     * Every instanceof DimmerHueSatOrCTLight test also matches this subclass, so test this one
     * first.
     */
    public DimmerColorTemperatureLight(JSONObject json) {
        super(json);
    }
}
