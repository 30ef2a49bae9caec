/*
 * Holds one behavior mode for each of the partial, armed and disarmed states, none of them null
 * after construction, and builds the map used for an update.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.HashMap;

public class HkpDeviceBehavior {
    private HkpDeviceBehaviorMode partial = new HkpDeviceBehaviorMode();
    private HkpDeviceBehaviorMode armed = new HkpDeviceBehaviorMode();
    private HkpDeviceBehaviorMode disarmed = new HkpDeviceBehaviorMode();

    public HkpDeviceBehaviorMode getPartial() {
        return partial;
    }

    public HkpDeviceBehaviorMode getArmed() {
        return armed;
    }

    public HkpDeviceBehaviorMode getDisarmed() {
        return disarmed;
    }

    /**
     * Wraps the given map under the single key "behavior", so {x: 1} becomes {behavior: {x: 1}}.
     * The map is not copied.
     */
    public static HashMap<String, Object> buildParamsForUpdate(HashMap<String, Object> hkpDeviceBehaviorMode) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("behavior", hkpDeviceBehaviorMode);
        return param;
    }
}
