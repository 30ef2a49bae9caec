/*
 * Collects pending changes to a device through chainable setters, then applies them with writeTo
 * or checks them against a device with isEqual. Label and room go onto the device object itself.
 * The rest is handed to the reflection-based base class, built against
 * GaltalorDeviceSettingsGlobal, through its writeTo and isEqual overloads on the device's global
 * settings. Every field starts at null, and each setter returns this so several changes can be
 * strung together before a single writeTo.
 */
package com.galtalor.android.mss.sdk.model;

import android.text.TextUtils;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

/**
 * Updater object to change several setting of a device at the same time.
 */
public class UpdaterDeviceSettings extends UpdaterWithJavaReflection<GaltalorDeviceSettingsGlobal> {

    /**
     * Label and room are written to the device itself, not to its global settings
     */
    private String label = null;
    private String room_id = null;
    /**
     * Wrapped so three states can be told apart: the field itself null means setUserId was never
     * called or was given null, UpdaterNullableValue.NULL() wraps a null value, and VALUE(id)
     * wraps an id; isNullValue distinguishes the last two.
     */
    private UpdaterNullableValue<String> user_id = null;

    /**
     * The settings fields use boxed types so each one can stay null until its setter runs; setters
     * taking a primitive can never put null back, while those taking Boolean, Integer or String
     * can.
     */
    private String wifi_ssid = null;
    private Boolean sound_enabled = null;
    private Boolean light_enabled = null;
    private Boolean hdvideo_enabled = null;
    private Boolean human_detect_enabled = null;
    private String support_type = null;
    private Integer sensitivity = null;
    private String night_vision = null;
    private Boolean detection_enabled = null;

    private String video_mode = null;
    private Boolean auto_protect_enabled = null;
    private Boolean night_mode_enabled = null;
    private String sensitivity_level = null;
    private Boolean smoke_alarm_listening_enabled = null;

    private Boolean siren_on_camera_detection_disabled = null;
    private Boolean sound_recording_enabled = null;
    private Boolean prealarm_enabled = null;
    private Boolean led_enabled = null;
    private Boolean hdr_enabled = null;

    private Boolean lighting_wired = null;
    private Boolean siren_disabled = null;

    private GaltalorDeviceDetectionRegions detection_regions = null;
    private String smoke_alarm_state = null;
    /**
     * Null until either setRepeaterId, which copies a device's id, or clearRepeaterId, which
     * stores an empty string, is called.
     */
    private String repeater_id = null;

    private Integer ambient_light_threshold = null;
    private Integer lighting_duration = null;
    private String lighting_trigger = null;

    private Boolean test_reminder_enabled = null;
    private Boolean extended_alarm_enabled = null;
    private Integer entrance_delay = null;
    private Boolean auto_protection_paused = null;
    private Boolean disabled = null;

    private Boolean bell_ring = null;
    private Boolean entrance_delay_enabled = null;
    private String bip_volume = null;
    private String siren_volume = null;
    private Boolean flash_on_mode_change = null;

    private String button1 = null;
    private String button2 = null;
    private String button3 = null;
    private String button4 = null;

    /**
     * Besides whatever the base comparison does, isEqual checks this against the device's
     * definition id whenever it is non-null.
     */
    private String device_definition_id = null;
    private String panic_from_remote = null;
    private String access_code_panic_noisy = null;
    private String access_code_panic_silent = null;

    private Boolean rotation = null;

    /**
     * Constructor of device updater for global settings
     */
    public UpdaterDeviceSettings() {
        // Passes the target settings class to the reflection-based base class.
        super(GaltalorDeviceSettingsGlobal.class);
    }

    public UpdaterDeviceSettings setLabel(String label) {
        this.label = label; return this;
    }
    /**
     * Takes a room identifier and keeps it in room_id; writeTo passes it to device.setRoom rather
     * than to the global settings.
     */
    public UpdaterDeviceSettings setRoom(String room) {
        this.room_id = room; return this;
    }
    public UpdaterDeviceSettings setPanicFromRemote(String panicFromRemote) {
        this.panic_from_remote = panicFromRemote; return this;
    }
    public UpdaterDeviceSettings setAccessCodePanicSilent(String accessCodePanicSilent) {
        this.access_code_panic_silent = accessCodePanicSilent; return this;
    }
    public UpdaterDeviceSettings setEntranceDelayEnabled(Boolean entranceDelayEnabled) {
        this.entrance_delay_enabled = entranceDelayEnabled; return this;
    }
    public UpdaterDeviceSettings setAccessCodePanicNoisy(String accessCodePanicNoisy) {
        this.access_code_panic_noisy = accessCodePanicNoisy; return this;
    }
    public UpdaterDeviceSettings setDeviceDefinitionId(String deviceDefinitionId) {
        this.device_definition_id = deviceDefinitionId; return this;
    }
    /**
     * Passing plain null here returns the field to its unset state, which differs from passing
     * UpdaterNullableValue.NULL().
     */
    public UpdaterDeviceSettings setUserId(UpdaterNullableValue<String> userId) {
        this.user_id = userId; return this;
    }

    /**
     * Copies the id at call time, so later changes to the device are not followed; a null device
     * throws NullPointerException.
     */
    public UpdaterDeviceSettings setRepeaterId(GaltalorDevice device) {
        this.repeater_id = device.getDeviceId(); return this;
    }
    /**
     * Stores an empty string rather than null, so the field holds a value instead of staying at
     * its unset null.
     */
    public UpdaterDeviceSettings clearRepeaterId() {
        this.repeater_id = ""; return this;
    }

    public UpdaterDeviceSettings setWifiSsid(String wifi_ssid) {
        this.wifi_ssid = wifi_ssid; return this;
    }

    /**
     * The primitive argument is autoboxed, so after this call lighting_wired is non-null; the same
     * holds for every setter below that takes boolean or int.
     */
    public UpdaterDeviceSettings setLightingWired(boolean lighting_wired) {
        this.lighting_wired = lighting_wired; return this;
    }
    public UpdaterDeviceSettings setSoundEnabled(boolean sound_enabled) {
        this.sound_enabled = sound_enabled; return this;
    }
    /**
     * Stores the value in siren_disabled.
     */
    public UpdaterDeviceSettings setSocSirenDisabled(boolean value) {
        this.siren_disabled = value; return this;
    }
    public UpdaterDeviceSettings setLightEnabled(boolean light_enabled) {
        this.light_enabled = light_enabled; return this;
    }
    public UpdaterDeviceSettings setHdvideoEnabled(boolean hdvideo_enabled) {
        this.hdvideo_enabled = hdvideo_enabled; return this;
    }
    public UpdaterDeviceSettings setHumanDetectEnabled(boolean human_detect_enabled) {
        this.human_detect_enabled = human_detect_enabled; return this;
    }
    public UpdaterDeviceSettings setRotation(boolean rotation) {
        this.rotation = rotation; return this;
    }
    public UpdaterDeviceSettings setSupportType(String support_type) {
        this.support_type = support_type; return this;
    }
    /**
     * The int is boxed as it stands; no range check is made here.
     */
    public UpdaterDeviceSettings setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity; return this;
    }
    public UpdaterDeviceSettings setNightVision(String night_vision) {
        this.night_vision = night_vision; return this;
    }
    public UpdaterDeviceSettings setDetectionEnabled(boolean detection_enabled) {
        this.detection_enabled = detection_enabled; return this;
    }

    public UpdaterDeviceSettings setVideoMode(String video_mode) {
        this.video_mode = video_mode; return this;
    }
    public UpdaterDeviceSettings setAutoProtectEnabled(boolean auto_protect_enabled) {
        this.auto_protect_enabled = auto_protect_enabled; return this;
    }
    public UpdaterDeviceSettings setNightModeEnabled(boolean night_mode_enabled) {
        this.night_mode_enabled = night_mode_enabled; return this;
    }
    public UpdaterDeviceSettings setSensitivityLevel(String sensitivity_level) {
        this.sensitivity_level = sensitivity_level; return this;
    }
    public UpdaterDeviceSettings setSmokeAlarmListeningEnabled(boolean smoke_alarm_listening_enabled) {
        this.smoke_alarm_listening_enabled = smoke_alarm_listening_enabled; return this;
    }

    /**
     * Stores the flag as given, without inverting it, in siren_on_camera_detection_disabled.
     */
    public UpdaterDeviceSettings setManualAlarm(boolean enabled) {
        this.siren_on_camera_detection_disabled = enabled; return this;
    }
    public UpdaterDeviceSettings setSoundRecordingEnabled(boolean enabled) {
        this.sound_recording_enabled = enabled; return this;
    }
    /**
     * Takes a Boolean, so passing null clears a pending change back to unset.
     */
    public UpdaterDeviceSettings setPrealarmEnabled(Boolean prealarm_enabled) {
        this.prealarm_enabled = prealarm_enabled; return this;
    }
    public UpdaterDeviceSettings setLedEnabled(Boolean led_enabled) {
        this.led_enabled = led_enabled; return this;
    }
    public UpdaterDeviceSettings setHdrEnabled(Boolean hdr_enabled) {
        this.hdr_enabled = hdr_enabled; return this;
    }

    public UpdaterDeviceSettings setDetectionRegions(GaltalorDeviceDetectionRegions detection_regions) {
        this.detection_regions = detection_regions; return this;
    }

    /**
     * Stores into ambient_light_threshold and accepts null to unset it.
     */
    public UpdaterDeviceSettings setAmbientLightThreshod(Integer threshold) {
        ambient_light_threshold = threshold; return this;
    }

    public UpdaterDeviceSettings setLightingDuration(int value) {
        this.lighting_duration = value; return this;
    }
    public UpdaterDeviceSettings setLightingTrigger(String lighting_trigger) {
        this.lighting_trigger = lighting_trigger; return this;
    }
    public UpdaterDeviceSettings setSmokeAlarmState(String smoke_alarm_state) {
        this.smoke_alarm_state = smoke_alarm_state; return this;
    }
    public UpdaterDeviceSettings setEntranceDelay(Integer entrance_delay) {
        this.entrance_delay = entrance_delay; return this;
    }
    public UpdaterDeviceSettings setAutoProtectionPaused(Boolean auto_protection_paused) {
        this.auto_protection_paused = auto_protection_paused; return this;
    }
    public UpdaterDeviceSettings setDisabled(Boolean disabled) {
        this.disabled = disabled; return this;
    }
    /**
     * Stores the value in bell_ring.
     */
    public UpdaterDeviceSettings setKielaEnabled(Boolean bellRing) {
        this.bell_ring = bellRing; return this;
    }

    public UpdaterDeviceSettings setBipVolume(String bip_volume) {
        this.bip_volume = bip_volume; return this;
    }
    public UpdaterDeviceSettings setSirenVolume(String siren_volume) {
        this.siren_volume = siren_volume; return this;
    }
    /**
     * Stores the value in flash_on_mode_change.
     */
    public UpdaterDeviceSettings setFlashFeedbackActivated(Boolean arming_light) {
        this.flash_on_mode_change = arming_light; return this;
    }
    public UpdaterDeviceSettings setButton1(String button1) {
        this.button1 = button1; return this;
    }
    public UpdaterDeviceSettings setButton2(String button2) {
        this.button2 = button2; return this;
    }
    public UpdaterDeviceSettings setButton3(String button3) {
        this.button3 = button3; return this;
    }
    public UpdaterDeviceSettings setButton4(String button4) {
        this.button4 = button4; return this;
    }

    /**
     * Use this to enable/disable test reminders
     * @param test_reminder_enabled test reminders enabled state
     * @return updater
     */
    public UpdaterDeviceSettings setTestReminderEnabled(Boolean test_reminder_enabled) {
        this.test_reminder_enabled = test_reminder_enabled; return this;
    }

    /**
     * Use this to enable/disable extended alarm
     * @param extended_alarm_enabled extended alarm state
     * @return updater
     */
    public UpdaterDeviceSettings setExtendedAlarmEnabled(Boolean extended_alarm_enabled) {
        this.extended_alarm_enabled = extended_alarm_enabled; return this;
    }

    /**
     * Writes label and room only when they are set, so a null leaves the device's current value
     * alone; then applies the remaining fields through the base overload. getSettings() and
     * getGlobal() must return non-null objects, or the last line throws NullPointerException.
     */
    public void writeTo(GaltalorDevice device) {
        if (label != null) {
            device.setLabel(label);
        }
        if (room_id != null) {
            device.setRoom(room_id);
        }
        writeTo(device.getSettings().getGlobal());
    }

    public boolean isEqual(GaltalorDevice device) {
        // Starts from the base comparison against the global settings; the &= lines after it can
        // only turn the result to false, never back to true. Example: if the base gives true,
        // label is "Hall" and the device label is "Kitchen", the result is false.
        boolean equal = isEqual(device.getSettings().getGlobal());
        // A null label matches any device label; TextUtils.equals also counts two nulls as equal.
        equal &= (label == null || TextUtils.equals(label, device.getLabel()));
        // The || short-circuits, so getDeviceDefinition() is only called when an id is set; equals
        // is called on the updater's own value, so a null id from the device yields false rather
        // than an exception.
        equal &= (device_definition_id == null || device_definition_id.equals(device.getDeviceDefinition().getDeviceDefinitionId()));
        return equal;
    }

    @Override
    public String toString() {
        // Lists pending values for logging; unset fields print as null, and user_id prints through
        // UpdaterNullableValue.toString.
        return "UpdaterDeviceSettings{" +
                "label='" + label + '\'' +
                ", room_id='" + room_id + '\'' +
                ", user_id=" + user_id +
                ", wifi_ssid='" + wifi_ssid + '\'' +
                ", sound_enabled=" + sound_enabled +
                ", light_enabled=" + light_enabled +
                ", hdvideo_enabled=" + hdvideo_enabled +
                ", human_detect_enabled=" + human_detect_enabled +
                ", support_type='" + support_type + '\'' +
                ", sensitivity=" + sensitivity +
                ", night_vision='" + night_vision + '\'' +
                ", detection_enabled=" + detection_enabled +
                ", video_mode='" + video_mode + '\'' +
                ", auto_protect_enabled=" + auto_protect_enabled +
                ", night_mode_enabled=" + night_mode_enabled +
                ", sensitivity_level='" + sensitivity_level + '\'' +
                ", smoke_alarm_listening_enabled=" + smoke_alarm_listening_enabled +
                ", siren_on_camera_detection_disabled=" + siren_on_camera_detection_disabled +
                ", sound_recording_enabled=" + sound_recording_enabled +
                ", prealarm_enabled=" + prealarm_enabled +
                ", led_enabled=" + led_enabled +
                ", hdr_enabled=" + hdr_enabled +
                ", detection_regions=" + detection_regions +
                ", smoke_alarm_state='" + smoke_alarm_state + '\'' +
                ", entrance_delay=" + entrance_delay +
                ", auto_protection_paused=" + auto_protection_paused +
                ", disabled=" + disabled +
                ", bell_ring=" + bell_ring +
                ", bip_volume=" + bip_volume +
                ", entrance_delay_enabled=" + entrance_delay_enabled +
                ", siren_volume=" + siren_volume +
                ", flash_on_mode_change=" + flash_on_mode_change +
                ", panic_from_remote=" + panic_from_remote +
                '}';
    }
}
