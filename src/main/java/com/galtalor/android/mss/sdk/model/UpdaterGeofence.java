/*
 * Holds a geofence change made of coordinates, enter and exit triggers and a location phone id,
 * for the reflection-based base built against GaltalorGeofence. Unlike the device updaters, only
 * location_phone_id starts null; coordinates start at 0 and both triggers at false, so they hold
 * values even when their setters are never called.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

public class UpdaterGeofence extends UpdaterWithJavaReflection<GaltalorGeofence> {

    private double latitude = 0.f;
    private double longitude = 0.f;
    private boolean trigger_exit = false;
    private boolean trigger_enter = false;
    private String location_phone_id = null;

    /**
     * Constructor of location updater
     */
    public UpdaterGeofence() {
        super(GaltalorGeofence.class);
    }

    public UpdaterGeofence setLatitude(double latitude) {
        this.latitude = latitude; return this;
    }
    public UpdaterGeofence setLongitude(double longitude) {
        this.longitude = longitude; return this;
    }
    public UpdaterGeofence setTriggerExit(boolean trigger_exit) {
        this.trigger_exit = trigger_exit; return this;
    }
    public UpdaterGeofence setTriggerEnter(boolean trigger_enter) {
        this.trigger_enter = trigger_enter; return this;
    }
    public UpdaterGeofence setLocationPhoneId(String location_phone_id) {
        this.location_phone_id = location_phone_id; return this;
    }
}
