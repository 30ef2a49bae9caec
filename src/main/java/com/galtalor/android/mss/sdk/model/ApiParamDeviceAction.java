/*
 * Parameter object carrying one device action string, together with the catalog of allowed action
 * values. The values cover streaming, shutters, gates, garages, lights, firmware update, tests,
 * sirens, reboot, shutdown, check-in and check-out, among others. The DeviceAction annotation
 * lists them so that Android lint can flag a constructor argument that is not one of these
 * constants. Several constants share the same value, so the stored string cannot tell them apart.
 */
package com.galtalor.android.mss.sdk.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ApiParamDeviceAction {
    public static final String START_STREAM = "stream_start";
    public static final String STOP_STREAM = "stream_stop";
    public static final String OPEN_SHUTTER = "shutter_open";
    public static final String CLOSE_SHUTTER = "shutter_close";
    public static final String PUSH_TO_TALK = "prepare_push_to_talk";
    public static final String SHUTTER_LEARN = "rolling_shutter_learn";
    public static final String SHUTTER_UP = "rolling_shutter_up";
    public static final String SHUTTER_DOWN = "rolling_shutter_down";
    public static final String GATE_LEARN = "gate_learn";
    public static final String GATE_OPEN = "gate_open";
    public static final String GATE_CLOSE = "gate_close";
    public static final String GARAGE_LEARN = "garage_learn";
    public static final String GARAGE_OPEN = "garage_open";
    public static final String GARAGE_CLOSE = "garage_close";
    public static final String LIGHT_LEARN = "light_learn";
    /**
     * LIGHT_ON and LIGHT_OFF share their values with SOC_LIGHT_ON and SOC_LIGHT_OFF below, so the
     * stored string is identical whichever name is used.
     */
    public static final String LIGHT_ON = "light_on";
    public static final String LIGHT_OFF = "light_off";
    public static final String FIRMWARE_UPDATE_START = "firmware_update_start";
    public static final String BATTERY_CHANGED = "battery_changed";
    /**
     * TEST_HKP_START and TEST_HKP_END equal TEST_START and TEST_STOP below, so switching between
     * these names changes nothing that is stored.
     */
    public static final String TEST_HKP_START = "test_start";
    public static final String TEST_HKP_END = "test_stop";
    public static final String TEST_HKP_SIREN_3_SEC = "siren_3_sec";
    public static final String FLASH_OUTDOOR_SIREN_START = "range_test_start";
    public static final String FLASH_OUTDOOR_SIREN_STOP = "range_test_stop";
    public static final String TEST_OUTDOOR_SIREN = "sound_test";
    public static final String TEST_MFA = "test_mfa";
    public static final String MOUNT_OUTDOOR_SIREN = "mounted";
    public static final String SOC_LIGHT_ON = "light_on";
    public static final String SOC_LIGHT_OFF = "light_off";
    public static final String SOC_MEASURE_LIGHT = "measure_ambient_light";
    public static final String TEST_START = "test_start";
    public static final String TEST_STOP = "test_stop";
    public static final String TEST_EXTEND = "test_extend";
    public static final String REBOOT = "reboot";
    public static final String SHUTDOWN = "halt";
    /**
     * Check-in and check-out values, also picked by ApiParamGeofenceCheck.
     */
    public static final String CHECK_IN = "checkin";
    public static final String CHECK_OUT = "checkout";
    public static final String CHANGE_VIDEO_BACKEND = "change_video_backend";
    public static final String AUTOPROTECT_PAUSE = "autoprotection_pause";
    /**
     * Package-private, so the subclass in this package can reassign it.
     */
    String action;

    /**
     * The annotation is only a compile-time lint check. At run time any string, null included, is
     * stored unchanged.
     */
    public ApiParamDeviceAction(@DeviceAction String action) {
        this.action = action;
    }

    /**
     * SOURCE retention keeps the annotation out of class files, and order does not matter. A new
     * action constant must be added here too for lint to accept it as an argument.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({START_STREAM,
            STOP_STREAM,
            OPEN_SHUTTER,
            CLOSE_SHUTTER,
            PUSH_TO_TALK,
            SHUTTER_LEARN,
            SHUTTER_UP,
            SHUTTER_DOWN,
            GATE_LEARN,
            GATE_OPEN,
            GATE_CLOSE,
            GARAGE_LEARN,
            GARAGE_OPEN,
            GARAGE_CLOSE,
            LIGHT_LEARN,
            LIGHT_ON,
            LIGHT_OFF,
            FIRMWARE_UPDATE_START,
            BATTERY_CHANGED,
            TEST_HKP_START,
            TEST_HKP_END,
            TEST_HKP_SIREN_3_SEC,
            FLASH_OUTDOOR_SIREN_START,
            FLASH_OUTDOOR_SIREN_STOP,
            TEST_OUTDOOR_SIREN,
            TEST_MFA,
            SOC_LIGHT_ON,
            SOC_LIGHT_OFF,
            SOC_MEASURE_LIGHT,
            MOUNT_OUTDOOR_SIREN,
            REBOOT,
            SHUTDOWN,
            TEST_START,
            TEST_STOP,
            TEST_EXTEND,
            CHECK_IN,
            CHECK_OUT,
            CHANGE_VIDEO_BACKEND,
            AUTOPROTECT_PAUSE,
    })
    public @interface DeviceAction {
    }

}
