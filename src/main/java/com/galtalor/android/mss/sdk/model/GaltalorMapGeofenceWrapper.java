package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.Galtalor;
import com.squareup.moshi.JsonAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that defines a wrapper around a map with a string key and a list of strings as value.
 *
 * <p>The wrapper can be serialized to and from a JSON string.</p>
 */
public class GaltalorMapGeofenceWrapper {

    /**
     * Starts as an empty map, so a new wrapper serializes with an empty map rather than null.
     */
    private Map<String, List<String>> geofenceAsMap = new HashMap<>();

    public Map<String, List<String>> getGeofenceAsMap() {
        return geofenceAsMap;
    }

    public void setGeofenceAsMap(Map<String, List<String>> geofenceAsMap) {
        this.geofenceAsMap = geofenceAsMap;
    }

    /**
     * One adapter built from the shared Moshi instance and reused by every call.
     */
    private static final JsonAdapter<GaltalorMapGeofenceWrapper> jsonAdapter = Galtalor.MOSHI.adapter(GaltalorMapGeofenceWrapper.class);

    /**
     * Moshi returns null for a JSON "null" literal and throws IOException on malformed input.
     */
    public static GaltalorMapGeofenceWrapper fromJson(String json) throws IOException {
        return jsonAdapter.fromJson(json);
    }

    public String toJson() {
        return jsonAdapter.toJson(this);
    }
}
