package com.galtalor.android.mss.sdk.model;

import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.galtalor.android.mss.sdk.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * Device status as parsed from the payload; timestamps are ISO-8601 UTC strings compared
 * lexically.
 */
public class GaltalorDeviceStatus {

    // ---- CONSTANTS --------------------------------------------------------

    static final String DEVICE_BATTERY_LEVEL_STATE_OK =  "ok";
    /**
     * The OK constant is package-private while this one is public, yet both feed
     * BatteryLevelState.
     */
    public static final String DEVICE_BATTERY_LEVEL_STATE_PENDING =  "pending";

    // ---- FIELDS (used by GSON) --------------------------------------------

    /** Last online at. */
    private String last_online_at = "";
    /** Last offline at. */
    private String last_offline_at = "";
    /** Last shutter opened at. */
    private String last_shutter_opened_at = "";
    /** Last shutter closed at. */
    private String last_shutter_closed_at = "";

    /** Battery level <code>[0..100]</code>. */
    private @Nullable Integer battery_level = null;
    /** Power mode ("battery" when running on battery). */
    private String power_mode = "";
    /** MFA signal quality percentage. */
    private int mfa_quality_percent = 0;
    /**
     * Lora fields have no setters and stay at their defaults unless the parser fills them.
     */
    private int lora_quality_percent = 0;
    private String mfa_last_test_at = "";
    private String lora_last_test_at = "";
    private String lora_last_test_success_at = "";
    private float temperature = 0.0f;
    /** RLink signal quality. */

    private Integer rlink_quality = 0;
    /**
     * Only this percentage drives isPoorSignal; rlink_quality is a separate raw value.
     */
    private int rlink_quality_percent =  0; // 0-100
    /**
     * Copies rlink_quality's initial value (0) at construction, not a live link; after parsing the
     * two can differ.
     */
    private Integer radio_quality_percent = rlink_quality;
    /** WiFi level [0..100] */
    private int wifi_level_percent = 0;
    /** Device is not online and may be lost? */
    private boolean device_lost = false;
    /** Recalibration required */
    private boolean recalibration_required = false;

    /** last status at timestamp */
    private String last_status_at = "";

    /** either "pending" or "ok" */
    private String battery_level_state= "";

    /** "opened" or "closed" */
    private String shutter_state = "";

    /** lighting state; true when on, false when off */
    private boolean lighting_state = false;

    /** mounted at timestamp */
    private String mounted_at = "";

    /** RLink status */
    private String rlink_state = "";

    /** SP SMOKE DETECTOR */
    private String sp_smoke_detector_last_test_occurred_at = "";
    /**
     * Smoke detector flags default to no error and role to unknown when absent.
     */
    private boolean sp_smoke_detector_error_chamber     = false;
    private boolean sp_smoke_detector_error_mainboard   = false;
    private GaltalorSmokeDetectorRole sp_smoke_detector_role = GaltalorSmokeDetectorRole.unknown;

    // ---- METHODS ----------------------------------------------------------

    public String getLastOnlineAt() {
        return last_online_at;
    }

    public String getLastOfflineAt() {
        return last_offline_at;
    }

    public String getLastShutterOpenedAt() {
        return last_shutter_opened_at;
    }

    public String getLastShutterClosedAt() {
        return last_shutter_closed_at;
    }

    @Nullable
    public Integer getBatteryLevel() {
        return battery_level;
    }

    public String getPowerMode() {
        return power_mode;
    }

    public int getMfaQualityPercent() {
        return mfa_quality_percent;
    }
    public String getMfaLastTestAt() {
        return mfa_last_test_at;
    }

    public float getTemperature() {
        return temperature;
    }

    /**
     * @return RLink quality
     */
    public int getRlinkQuality() {
        // Auto-unboxes; a null rlink_quality from the payload throws NullPointerException here.
        return rlink_quality;
    }
    public int getRlinkQualityPercent(){
        return rlink_quality_percent;
    }
    public int getRadioQualityPercent(){
        // Auto-unboxes; throws NullPointerException if radio_quality_percent was parsed as null.
        return radio_quality_percent;
    }


    /**
     * <code>0</code> means "No network connection"
     * @return Wifi level ([0..100])
     */
    public int getWifiLevelPercent() {
        return wifi_level_percent;
    }

    // meaning that the device is offline and may be lost
    public boolean isDeviceLost() {
        return device_lost;
    }

    // should recalibrate device
    public boolean isRecalibrationRequired() { return recalibration_required; }

    // timestamp of the latest status report
    public String getLastStatusAt() { return last_status_at; }
    public int getLoraQualityPercent(){
        return lora_quality_percent;
    }
    // timestamp iso utc
    public String getLoraLastTestAt() {
        return lora_last_test_at;
    }

    public String getLoraLastTestSuccessAt() {
        return lora_last_test_success_at;
    }

    // could be one of: [ok | pending]
    public String getBatteryLevelState() {
        return battery_level_state;
    }

    public void setBatteryLevelState(String battery_level_state) {
        this.battery_level_state = battery_level_state;
    }

    // timestamp iso utc
    public String getMountedAt() { return mounted_at; }

    // could be one of: [opened | closed] OR null
    public String getShutterState() {
        return shutter_state;
    }

    // true or false
    public boolean getLightingState() {
        return lighting_state;
    }

    /**
     * Device online if:<br/>
     * - device contains no last_offline_at value OR<br/>
     * - device contains no last_online_at value OR<br/>
     * - last_online_at >= last_offline_at (as String, since it is UTC date stored with format yyyy-MM-dd'T'HH:mm:ss)
     * @return true if device is currently online false  otherwise
     */
    public boolean isOnline() {
        // Two independent checks that can only set true; neither forces false.
        boolean online = false; // If device is online

        // if device contains no last_offline_at, it has never been offline (considered as online)
        // if device contains no last_online_at, we may consider the device as online
        if (last_offline_at == null || last_offline_at.equals("") || last_online_at == null || last_online_at.equals("")) online = true;

        // if last_online_at >= last_offline_at (string compare on ISO8601)
        if (last_online_at != null && !last_online_at.equals("") && last_offline_at != null && last_online_at.compareToIgnoreCase(last_offline_at) >= 0 ) {
            // Lexical compare works only when both timestamps share the same fixed-width UTC
            // format; e.g. "2020-01-02T00:00:00" >= "2020-01-01T23:59:59". Equal stamps count as
            // online.
            online = true;
        }

        return online;
    }

    /**
     * shutter considered open if:<br/>
     * - neither <code>last_shutter_closed_at</code> nor <code>last_shutter_opened_at</code> is available<br/>
     * OR<br/>
     * - <code>last_shutter_opened_at >= last_shutter_closed_at</code><br/>
     * @return <code>true</code> if shutter is currently open.
     */
    public boolean isShutterOpen() {

        // With a closed stamp but no opened stamp the result is false, i.e. closed.
        // compareToIgnoreCase throws if opened is set and closed is null.
        boolean ret = (TextUtils.isEmpty(last_shutter_closed_at) && TextUtils.isEmpty(last_shutter_opened_at)) ||
                        (!TextUtils.isEmpty(last_shutter_opened_at) && last_shutter_opened_at.compareToIgnoreCase(last_shutter_closed_at) >= 0);
        return  ret;
    }

    /** @return <code>true</code> if shutter is currently closed. */
    public boolean isPrivacyEnabled() {
        return !isShutterOpen();
    }
    /** @return <code>true</code> if device is online and shutter open. */
    public boolean isOnlineWithShutterOpen() {
        return isOnline() && isShutterOpen();
    }
    public boolean isPoorSignal() {
        // Threshold is strict: 25 is not poor, 24 is.
        return rlink_quality_percent < 25;
    }
    public boolean isPoorWifi() {
        // 0 (no connection) counts as poor wifi.
        return wifi_level_percent < 25;
    }

    /**
     * Inclusive: 25 counts as low; an unknown (null) level never does.
     */
    public boolean isLowBattery() { return battery_level != null && battery_level <= 25 ; }

    public boolean isUsingBattery() { return power_mode != null  && power_mode.equals("battery"); }

    public TreeMap<String, String> getSummary() {
        return Utils.getClassSummary(GaltalorDeviceStatus.class, this);
    }

    // --- SETTERS ------------------------------------------------------------

    /**
     * Set last shutter state
     * @param shutter_state [opened | closed]
     */
    public void setShutterState(@ShutterState final String shutter_state) {
        this.shutter_state = shutter_state;
    }

    /**
     * Set lighting state
     * @param lighting_state true or false
     */
    public void setLightingState(boolean lighting_state) {
        this.lighting_state = lighting_state;
    }

    public void setLastShutterOpenedNow() {
        // Stamps in the same UTC format that isShutterOpen compares, keeping the lexical order
        // valid.
        this.last_shutter_opened_at = Utils.calendarToIso8601(Calendar.getInstance(), Utils.FORMAT_UTC);
    }
    public void setLastShutterClosedNow() {
        this.last_shutter_closed_at = Utils.calendarToIso8601(Calendar.getInstance(), Utils.FORMAT_UTC);
    }

    /**
     * Expected to be one of BatteryLevelState, but any string is accepted.
     */
    public void setDeviceBatteryLevelState(String battery_level_state) {

        this.battery_level_state = battery_level_state;
    }

    public void setOnlineNow() {
        // Same UTC format as isOnline compares against last_offline_at.
        this.last_online_at = Utils.calendarToIso8601(Calendar.getInstance(), Utils.FORMAT_UTC);
    }
    public void setOfflineNow() {
        this.last_offline_at = Utils.calendarToIso8601(Calendar.getInstance(), Utils.FORMAT_UTC);
    }

    /** SP Smoke detector: returns an iso date utc */
    public String getSpSmokeDetectorLastTestOccurredAt() {
        return sp_smoke_detector_last_test_occurred_at;
    }

    public void setSpSmokeDetectorLastTestOccurredAt(String sp_smoke_detector_last_test_occurred_at) {
        this.sp_smoke_detector_last_test_occurred_at = sp_smoke_detector_last_test_occurred_at;
    }

    public boolean getSpSmokeDetectorErrorChamber() {
        return sp_smoke_detector_error_chamber;
    }

    public void setSpSmokeDetectorErrorChamber(boolean sp_smoke_detector_error_chamber) {
        this.sp_smoke_detector_error_chamber = sp_smoke_detector_error_chamber;
    }

    public boolean getSpSmokeDetectorErrorMainboard() {
        return sp_smoke_detector_error_mainboard;
    }

    public void setSpSmokeDetectorErrorMainboard(boolean sp_smoke_detector_error_mainboard) {
        this.sp_smoke_detector_error_mainboard = sp_smoke_detector_error_mainboard;
    }

    public GaltalorSmokeDetectorRole getSpSmokeDetectorRole() {
        return sp_smoke_detector_role;
    }

    public void setSpSmokeDetectorRole(GaltalorSmokeDetectorRole sp_smoke_detector_role) {
        this.sp_smoke_detector_role = sp_smoke_detector_role;
    }

    // ---- INNER CLASSES & ENUMS --------------------------------------------

    public static final String SHUTTER_STATE_OPENED = "opened";
    public static final String SHUTTER_STATE_CLOSED = "closed";

    /**
     * Source-only lint constraint; at runtime any string can still be set.
     */
    @StringDef({SHUTTER_STATE_OPENED, SHUTTER_STATE_CLOSED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShutterState { }


    @StringDef({DEVICE_BATTERY_LEVEL_STATE_OK, DEVICE_BATTERY_LEVEL_STATE_PENDING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BatteryLevelState { }
}
