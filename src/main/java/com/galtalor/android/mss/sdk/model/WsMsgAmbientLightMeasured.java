/*
 * Carries an ambient light level that is 0 until filled. Its KEY equals WsMsg.KEY_MEASURE_LIGHT.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgAmbientLightMeasured extends WsMsg {
    public final static String KEY = "ambient.light.level";

    private int ambient_light_level = 0;

    public int getAmbientLightLevel() {
        return ambient_light_level;
    }
}
