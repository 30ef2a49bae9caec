/*
 * Location report for a geofence check. It holds the event position and precision, the geofence
 * centre and radius, a distance and the phone id. The full constructor sets every field from its
 * arguments. The short one builds a report centred on a single given point.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamGeofenceCheckDetails {
    float
            precision,
            event_latitude,
            event_longitude,
            event_precision,
            geofence_latitude,
            geofence_longitude,
            geofence_radius,
            distance;
    String phone_id;

    public ApiParamGeofenceCheckDetails(float precision,
                                        float event_latitude,
                                        float event_longitude,
                                        float event_precision,
                                        float geofence_latitude,
                                        float geofence_longitude,
                                        float geofence_radius,
                                        float distance,
                                        String phone_id) {
        this.precision = precision;
        this.event_latitude = event_latitude;
        this.event_longitude = event_longitude;
        this.event_precision = event_precision;
        this.geofence_latitude = geofence_latitude;
        this.geofence_longitude = geofence_longitude;
        this.geofence_radius = geofence_radius;
        this.distance = distance;
        this.phone_id = phone_id;
    }

    /**
     * Uses the given point as both the event position and the geofence centre, narrowed from
     * double to float. A latitude such as 48.856613 is therefore kept only to a few millionths of
     * a degree. Radius and distance are both fixed at 450, and both precision fields stay 0.
     */
    public ApiParamGeofenceCheckDetails(double latitude, double longitude, String phoneId) {
        this.event_latitude = this.geofence_latitude = (float) latitude;
        this.event_longitude = this.geofence_longitude = (float) longitude;
        this.geofence_radius = 450;
        this.distance = 450;
        this.phone_id = phoneId;
    }

    /**
     * Lists all nine fields in declaration order, with the phone id in quotes.
     */
    @Override
    public String toString() {
        return "ApiParamGeofenceCheckDetails{" +
                "precision=" + precision +
                ", event_latitude=" + event_latitude +
                ", event_longitude=" + event_longitude +
                ", event_precision=" + event_precision +
                ", geofence_latitude=" + geofence_latitude +
                ", geofence_longitude=" + geofence_longitude +
                ", geofence_radius=" + geofence_radius +
                ", distance=" + distance +
                ", phone_id='" + phone_id + '\'' +
                '}';
    }
}
