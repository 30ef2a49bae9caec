/*
 * Holds a diagnosis for site.device.testing.status, and turns the raw payload into an
 * UpdaterDeviceTestingStatus through an adapter supplied by the caller.
 */
package com.galtalor.android.mss.sdk.model;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;

import java.io.IOException;

public class WsMsgDeviceTestingStatus extends WsMsg {
    public final static String KEY = "site.device.testing.status";
    public final static String TAG = "WsMsgDeviceTestingStatus";

    private GaltalorDiagnosis diagnosis = null;

    public GaltalorDiagnosis getDiagnosis() {
        return diagnosis;
    }

    /**
     * Uses only its arguments, not this object's fields. An IOException during parsing is logged
     * and yields null. Any other exception thrown by the adapter passes through to the caller.
     */
    public UpdaterDeviceTestingStatus createDeviceTestingStatusUpdater(String jsonPayload, JsonAdapter<UpdaterDeviceTestingStatus> deviceTestingStatusJsonAdapter) {
        UpdaterDeviceTestingStatus updaterDeviceTestingStatus = null;
        try {
            updaterDeviceTestingStatus = deviceTestingStatusJsonAdapter.fromJson(jsonPayload);
        } catch (IOException e) {
            Log.e(TAG, "Failed to parse websocket device.testing.status", e);
        }

        return updaterDeviceTestingStatus;
    }
}
