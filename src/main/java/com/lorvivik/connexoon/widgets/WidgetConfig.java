/*
 * Holds one widget's settings: name, oid, metadata, user id, geofence flag and type, and a
 * scheduled oid and time. It converts them to JSON with toJSON and back with the JSONObject
 * constructor. The four-argument constructor derives the geofence flag and type from the metadata
 * through ActionGroupMetaDataParser. The JSON constructor takes the flag as stored and never reads
 * the geofenceType key.
 */
package com.lorvivik.connexoon.widgets;

import com.drarefen.epos.sendable.Sendable;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetConfig implements Sendable {
    private static final String TAG_NAME = "name";
    private static final String TAG_USER_ID = "userId";
    private static final String TAG_OID = "oid";
    private static final String TAG_GEOFENCE_TYPE = "geofenceType";
    private static final String TAG_OID_SCHEDULED = "scheduledOid";
    private static final String TAG_SCHEDULED_TIME = "scheduledTime";
    private static final String TAG_GEOFENCE = "geofenceEnabled";
    private static final String TAG_METADATA = "metadata";
    private String name, oid, metaData, userId;
    private boolean isGeoFenceEnabled = false;
    private int fenceType;
    private String scheduledOid;
    private int scheduledTime;

    public WidgetConfig(String name, String oid, String metaData, String userId) {
        this.name = name;
        this.oid = oid;
        this.metaData = metaData;
        isGeoFenceEnabled = ActionGroupMetaDataParser.isGeoFenceEnabled(metaData);
        fenceType = ActionGroupMetaDataParser.getGeoFenceType(metaData);
        this.userId = userId;
    }

    /**
     * A null object leaves every field at its default: null strings, false and 0. optString
     * returns an empty string for a missing key, so a missing oid becomes "" rather than null.
     */
    public WidgetConfig(JSONObject obj) {
        if (obj == null) return;
        name = obj.optString(TAG_NAME);
        oid = obj.optString(TAG_OID);
        scheduledOid = obj.optString(TAG_OID_SCHEDULED);
        scheduledTime = obj.optInt(TAG_SCHEDULED_TIME);
        // fenceType is not read back here, so it is 0 after a round trip even though toJSON writes
        // it.
        isGeoFenceEnabled = obj.optBoolean(TAG_GEOFENCE);
        metaData = obj.optString(TAG_METADATA);
        userId = obj.optString(TAG_USER_ID);
    }

    /**
     * Changes only the flag. fenceType keeps whatever value it already has.
     */
    public void setGeoFenceEnabled(boolean enabled) {
        isGeoFenceEnabled = enabled;
    }

    @Override
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            // putOpt skips a null value, so null fields are left out of the output instead of
            // being written as JSON null.
            jsonObject.putOpt(TAG_NAME, name);
            jsonObject.putOpt(TAG_USER_ID, userId);
            jsonObject.putOpt(TAG_OID, oid);
            jsonObject.putOpt(TAG_OID_SCHEDULED, scheduledOid);
            // A zero or negative time is omitted, and the constructor's optInt reads a missing key
            // as 0; for example, -5 comes back as 0.
            if (scheduledTime > 0) {
                jsonObject.putOpt(TAG_SCHEDULED_TIME, scheduledTime);
            }
            // Geofence keys are written only when the flag is on. A missing geofenceEnabled key
            // reads back as false, which matches the disabled state.
            if(isGeoFenceEnabled) {
                jsonObject.putOpt(TAG_GEOFENCE, isGeoFenceEnabled);
                jsonObject.putOpt(TAG_GEOFENCE_TYPE, fenceType);
            }
            jsonObject.putOpt(TAG_METADATA, metaData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * @return the oid
     */
    public String getOid() {
        return oid;
    }

    /**
     * @return the scheduledOid
     */
    @Deprecated
    public String getScheduledOid() {
        return scheduledOid;
    }

    /**
     * @return the scheduledTime
     */
    @Deprecated
    public int getScheduledTime() {
        return scheduledTime;
    }

    /**
     * return whether geofencing is enabled or not
     *
     * @return boolean
     */
    public boolean isGeoFenceEnabled() {
        return isGeoFenceEnabled;
    }

    /**
     * @return the metaData
     */
    public String getMetaData() {
        return metaData;
    }

    /**
     * @return the name
     */
    public String getLabel() {
        return name;
    }

    public String getUserId() {
        return userId;
    }
}
