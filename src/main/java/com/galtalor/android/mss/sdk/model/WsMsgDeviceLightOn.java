/*
 * Carries whether lighting is active. Instances built any way other than newInstance start with
 * active false.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgDeviceLightOn extends WsMsg {
    public final static String KEY = "camerastatus.lighting.on";

    private boolean active;

    public boolean isActive() {
        return active;
    }

    /**
     * Sets only active, so key and site id keep their empty defaults and isValid returns false.
     */
    public static WsMsgDeviceLightOn newInstance(boolean active) {

        WsMsgDeviceLightOn wsMsgDeviceLightOn = new WsMsgDeviceLightOn();
        wsMsgDeviceLightOn.active = active;
        return wsMsgDeviceLightOn;
    }
}
