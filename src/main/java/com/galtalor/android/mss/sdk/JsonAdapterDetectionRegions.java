/*
 * Moshi adapter that maps GaltalorDeviceDetectionRegions to and from a JSON array of boolean
 * arrays, so the regions appear in JSON as a bare nested list rather than as an object.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.GaltalorDeviceDetectionRegions;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.List;

public class JsonAdapterDetectionRegions {

    @ToJson
    List<List<Boolean>> toJson(GaltalorDeviceDetectionRegions detectionRegions) {
        return detectionRegions.getRegions();
    }

    @FromJson
    GaltalorDeviceDetectionRegions fromJson(List<List<Boolean>> detections) {
        return new GaltalorDeviceDetectionRegions(detections);
    }
}
