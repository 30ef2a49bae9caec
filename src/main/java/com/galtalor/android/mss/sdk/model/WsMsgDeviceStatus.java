/*
 * Turns a device.status payload into an UpdaterDeviceStatus using the adapter the caller passes.
 * It also exposes a radio quality percent that stays -1 until filled.
 */
package com.galtalor.android.mss.sdk.model;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;

import java.io.IOException;

public class WsMsgDeviceStatus extends WsMsg {
    public final static String KEY = "device.status";
    private final static String TAG = "WsMsgDeviceStatus";

    private int radio_quality_percent = -1;

    public UpdaterDeviceStatus createStatusUpdater(String jsonPayload, JsonAdapter<UpdaterDeviceStatus> deviceStatusJsonAdapter) {
        UpdaterDeviceStatus updaterDeviceStatus = null;
        try {
            // Uses none of this object's fields. An IOException is logged and the method returns
            // null, so callers must check for null.
            updaterDeviceStatus = deviceStatusJsonAdapter.fromJson(jsonPayload);
        } catch (IOException e) {
            Log.e(TAG, "Failed to parse websocket device.status", e);
        }

        return updaterDeviceStatus;
    }

    public int getRadioQualityPercent() {
        return radio_quality_percent;
    }
}
