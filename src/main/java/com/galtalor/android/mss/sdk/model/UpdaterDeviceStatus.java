package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

/**
 * Updater object to change device status. Only the set parameters will be changed.
 */
public class UpdaterDeviceStatus extends UpdaterWithJavaReflection<GaltalorDeviceStatus> {

    /**
     * A null field leaves the current status value unchanged. Only the MFA quality and MFA last
     * test fields have public setters, so the others keep their default value of null.
     */
    private String last_online_at = null;
    private String last_offline_at = null;
    private String last_shutter_opened_at = null;
    private String last_shutter_closed_at = null;

    private Integer battery_level = null;
    private String power_mode = null;
    private Integer mfa_quality_percent = null;
    private String mfa_last_test_at = null;
    private Float temperature = null;
    private Integer rlink_quality = null;
    private Integer rlink_quality_percent = null;

    private Integer wifi_level_percent = null;
    private Boolean device_lost = null;
    private Boolean recalibration_required = null;
    private String last_status_at = null;
    private String battery_level_state = null;
    private String shutter_state = null;
    private String mounted_at = null;
    private String rlink_state = null;

    /**
     * Constructor of device status updater
     */
    public UpdaterDeviceStatus() {
        // Field names must match those of GaltalorDeviceStatus for the reflection-based copy and
        // compare to pick them up.
        super(GaltalorDeviceStatus.class);
    }

    public UpdaterDeviceStatus setMfaQualityPercent(Integer mfa_quality_percent) {
        this.mfa_quality_percent = mfa_quality_percent; return this;
    }

    public UpdaterDeviceStatus setMfaLastTestAt(String mfa_last_test_at) {
        this.mfa_last_test_at = mfa_last_test_at; return this;
    }
}
