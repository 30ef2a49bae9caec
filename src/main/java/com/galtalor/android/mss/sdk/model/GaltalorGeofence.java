package com.galtalor.android.mss.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Geofence model.
 * This represent a geofence configuration on the current user's installation (Site).
 */
public class GaltalorGeofence {
    /**
     * The fob can't be deactivated.
     */
    public static final String MISSING_FOB = "missing.fob";

    /**
     * The phone can't be used.
     */
    public static final String MISSING_TAG = "missing.tag";

    /**
     * The phone can be used by the fences.
     */
    public static final String OK = "ok";


    /**
     * Site and user ids are transient, so JSON serialization skips them; they are set only through
     * createInstance and stay empty on parsed instances.
     */
    private transient String site_id = "";
    private transient String user_id = "";

    /**
     * Radius threshold in the same unit as radius; a radius equal to 50 is still rejected, since
     * the checks require strictly more.
     */
    private static final int MINIMAL_RADIUS = 50;

    private double latitude = 0;
    private double longitude = 0;
    private int radius = 0;
    private boolean trigger_exit = false;
    private boolean trigger_enter = false;
    private boolean use_fob_monitoring = false;
    @NonNull
    private String fob_deactivation_status = MISSING_FOB;
    @Nullable
    private String location_phone_id = null;

    /**
     * Build a new geofence instance.
     */
    public static GaltalorGeofence createInstance(String user_id, String site_id, double latitude, double longitude, int radius, boolean triggerEnter, boolean triggerExit, boolean use_fob_monitoring, @NonNull String fob_deactivation_status, @Nullable String location_phone_id) {
        GaltalorGeofence geofence = new GaltalorGeofence();
        geofence.site_id = site_id;
        geofence.user_id = user_id;
        geofence.latitude = latitude;
        geofence.longitude = longitude;
        geofence.radius = radius;
        geofence.trigger_exit = triggerExit;
        geofence.trigger_enter = triggerEnter;
        geofence.use_fob_monitoring = use_fob_monitoring;
        // Stored as given; the @NonNull contract on the field relies on the caller passing a
        // non-null status.
        geofence.fob_deactivation_status = fob_deactivation_status;
        geofence.location_phone_id = location_phone_id;
        return geofence;
    }

    /**
     * Which Site_id this geofence belongs to
     */
    public String getSiteId() {
        return site_id;
    }

    /**
     * Which User_id this geofence belongs to
     */
    public String getUserId() {
        return user_id;
    }

    /**
     * The latitude coordinate, in degrees. This value is in the range [-90, 90]
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * The longitude coordinate, in degrees. This value is in the range [-180, 180).
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * The radius of the geofence
     */
    public int getRadius() {
        return radius;
    }

    /**
     * The geofence is enabling or disabling alarm when the phone is getting out from home
     */
    public boolean isTriggerExit() {
        return trigger_exit;
    }

    /**
     * The geofence is enabling or disabling alarm when the phone is getting in home
     */
    public boolean isTriggerEnter() {
        return trigger_enter;
    }

    /**
     * True if the fob geofence is enabled
     */
    public boolean isUseFobMonitoring() {
        return use_fob_monitoring;
    }

    /**
     * When to geofences should be registered ?
     */
    public boolean shouldBeRegistered() {

        // Fobs monitoring has priority over Phone
        if (use_fob_monitoring) {
            return false;
        }

        // Neither enter nor exit is monitored
        if (!(trigger_enter || trigger_exit)) {
            return false;
        }

        // The radius must be above the minimal width
        if (radius <= MINIMAL_RADIUS) {
            return false;
        }

        // No coordinates set
        if (latitude == 0 && longitude == 0) {
            return false;
        }

        // Default is register
        return true;
    }

    /**
     * Whether the radius is large enough for the geofence to be registered for a kid profile.
     */
    public boolean shouldBeRegisteredForKids() {
        // Unlike shouldBeRegistered, this ignores fob monitoring, triggers and coordinates; only
        // radius > 50 matters, so 51 passes and 50 fails.
        return radius > MINIMAL_RADIUS;
    }

    /**
     * Can the fob be disabled from the phone ?
     */
    @NonNull
    public String getFobDeactivationStatus() {
        return fob_deactivation_status;
    }

    @Nullable
    public String getLocationPhoneId() {
        return location_phone_id;
    }

    @Override
    public String toString() {

        // Debug text only; site and user ids are left out.
        return "Geofence " + latitude + "," + longitude + "[" + radius + "m] exit:" + trigger_exit + " / enter:" + trigger_enter + " fob:" + use_fob_monitoring + " fob_deactivation_status:" + fob_deactivation_status + " location_phone_id:" + location_phone_id;
    }
}
