/*
 * Flat record for one device: ids for the device, box, site and room, firmware and update info,
 * radio and repeater details, a CVR span, and nested definition, status, settings and behavior
 * objects. Most fields start non-null, so a getter returns a default when no value was supplied;
 * room_id and repeated_device_ids start as null. After construction only the label and the room
 * can change, through setters. GaltalorDevice extends this record with site lookups.
 */
package com.galtalor.android.mss.sdk.model;

import android.support.annotation.Nullable;

/**
 * Class to hold device JSON deserialized by Gson
 *
 * Members keep a default value, as the fetched JSON may not contain all of them.
 */
public class GaltalorDeviceJson {


    private String device_id = "";

    private String box_id = "";

    private String site_id = "";

    /**
     * Has no initializer, so it defaults to false; isRepeater() boxes it, so the Boolean it
     * returns is never null.
     */
    private boolean repeater;

    private String version = "";

    private boolean update_available = false;

    private String mac = "";

    private String provider_id = "";

    private boolean master = false;

    private String lorvivik_one_type = "";

    private String video_backend = "";

    private boolean into_subscription = false;

    private String label = "";

    private String radio_identifier = "";

    /**
     * Null by default, which is why getRepeatedDevice() is marked nullable; callers must check for
     * null before iterating.
     */
    private String[] repeated_device_ids = null;

    private int cvr_span = 0;

    private boolean push_to_talk_available = false;

    private GaltalorDeviceDefinition device_definition = new GaltalorDeviceDefinition();

    private GaltalorDeviceStatus status = new GaltalorDeviceStatus();

    private GaltalorDeviceSettings settings = new GaltalorDeviceSettings();

    private HkpDeviceBehavior behavior = new HkpDeviceBehavior();

    private String room_id = null;

    public String getDeviceId() {
        return device_id;
    }

    public String getBoxId() {
        return box_id;
    }

    public String getSiteId() {
        return site_id;
    }

    public String getVersion() {
        return version;
    }

    public Boolean isRepeater() {
        return repeater;
    }

    public boolean isUpdateAvailable() {
        return update_available;
    }

    public String getMac() {
        return mac;
    }

    public String getProviderId() {
        return provider_id;
    }

    public boolean isMaster() {
        return master;
    }

    public String getLorvivikOneType() {
        return lorvivik_one_type;
    }

    public boolean isIntoSubscription() {
        return into_subscription;
    }

    public String getLabel() {
        return label;
    }

    /**
     * radio_identifier starts as an empty string, so this returns null only if the field has been
     * set to null.
     */
    @Nullable
    public String getRadioIdentifier() {
        return radio_identifier;
    }

    @Nullable
    public String[] getRepeatedDevice() {
        return repeated_device_ids;
    }

    public int getCvrSpan() {
        return cvr_span;
    }

    public boolean isPushToTalkAvailable() {
        return push_to_talk_available;
    }

    public GaltalorDeviceDefinition getDeviceDefinition() {
        return device_definition;
    }

    public GaltalorDeviceStatus getStatus() {
        return status;
    }

    public GaltalorDeviceSettings getSettings() {
        return settings;
    }

    public void setLabel(String label) { this.label = label; }

    /**
     * Stores the id in room_id, which getRoomId() reads back; passing null clears the room.
     */
    public void setRoom(String id) { this.room_id = id; }

    public HkpDeviceBehavior getBehavior() {
        return behavior;
    }

    public String getVideoBackend() {
        return video_backend;
    }

    public String getRoomId() { return room_id; }
}
