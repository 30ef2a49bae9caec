/*
 * Holds a device's global settings as a flat set of private fields, each with a default, so a
 * fresh instance has empty strings, zeros, false flags, LOW volumes and NONE button actions;
 * user_id and panic_from_remote are the exceptions and start as null. Most members are plain
 * getters, and only seven fields also have setters. The four button getters repair a null or empty
 * value to NONE and store it back. The string constants at the bottom feed two source-only
 * StringDef annotations, Volume and HkpKeypadAction, which lint uses to check volume and
 * keypad-button values. getSummary and toString expose the state as a map and as text.
 */
package com.galtalor.android.mss.sdk.model;

import android.support.annotation.StringDef;

import com.galtalor.android.mss.sdk.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Represents the Device global settings.
 */
public class GaltalorDeviceSettingsGlobal {

    /**
     * Plain string values for a smoke alarm setting; neither StringDef in this class lists them,
     * so no annotation ties smoke_alarm_state to these three strings.
     */
    public static final String SMOKE_ALARM_ALWAYS = "always";
    public static final String SMOKE_ALARM_ARMED = "armed";
    public static final String SMOKE_ALARM_NEVER = "never";


    /**
     * Two panic modes; each constant stores a text equal to its own name.
     */
    public enum PanicMode {
        /**
         * Silent panic mode.
         */
        silent("silent"),
        /**
         * Noisy panic mode.
         */
        noisy("noisy");



        private final String text;

        PanicMode(String text) {
            this.text = text;
        }
    }

    /** User Id. */
    private @NullableString String user_id;

    /** Wifi ssid. */
    private String wifi_ssid = "";
    /** Sound Enabled. */
    private boolean sound_enabled = false;
    /** Light Enabled. */
    private boolean light_enabled = false;
    /** Sound Recording Enabled. */
    private boolean sound_recording_enabled = false;

    /** Led Enabled. */
    private boolean led_enabled = false;

    /** Hdr Enabled */
    private boolean hdr_enabled = false;

    /** Prealarm Enabled. */
    private boolean prealarm_enabled = false;

    /** Hdvideo Enabled. */
    private boolean hdvideo_enabled = false;

    /** Human Detect Enabled. */
    private boolean human_detect_enabled = false;


    /**
     * Free-form string with no documented value set; starts empty rather than null.
     */
    private String support_type = "";
    /** Sensitivity. */
    private int sensitivity = 0;
    /** Night vision. */
    private String night_vision = "";
    /** Detection Enabled. */
    private boolean detection_enabled = false;
    /** Video mode. */
    private String video_mode = "";
    /** AutoProtect Enabled. */
    private boolean auto_protect_enabled = false;
    /** Night mode Enabled. */
    private boolean night_mode_enabled = false;
    /** Sensitivity level. */
    private String sensitivity_level = "";

    /** Smoke alarm listening enabled. */
    private boolean smoke_alarm_listening_enabled = false;
    /** Siren on camera detection disabled (manual alarm on camera). */
    private boolean siren_on_camera_detection_disabled = false;

    /** Detection Regions. */
    private GaltalorDeviceDetectionRegions detection_regions = new GaltalorDeviceDetectionRegions(new ArrayList<>());

     /** Smoke Alarm State settings. */
    private String smoke_alarm_state = "";

    /** Repeater device id */
    private String repeater_id = "";

    /** Access Code Panic Noisy settings. */
    private String access_code_panic_noisy = "";
    /** Access Code Panic Silent settings. */
    private String access_code_panic_silent = "";
    /** Entrance delay settings. */
    private int entrance_delay = 0;
    /** Auto protection paused settings. */
    private boolean auto_protection_paused = false;

    /** Entrance delay enabled settings. */
    private boolean entrance_delay_enabled = false;

    /** Kiela settings. */
    private boolean bell_ring = false;

    /** Disabled settings. */
    private boolean disabled = false;
    /** Beep volume. */
    private String bip_volume = LOW;
    /** Siren volume. */
    private String siren_volume = LOW;
    /** Flash on mode change settings. */
    private boolean flash_on_mode_change = false;

    /** Siren disabled settings. */
    private boolean siren_disabled = false;

    /** Button 1 action settings. */
    private String button1 = NONE;
    /** Button 2 action settings. */
    private String button2 = NONE;
    /** Button 3 action settings. */
    private String button3 = NONE;
    /** Button 4 action settings. */
    private String button4 = NONE;

    /** true if the lighting is wired */
    private boolean lighting_wired = false;
    /** Rotation setting */
    private boolean rotation = false;

    /** Smart alarm duration */
    private int smart_alarm_duration = 0;
    /** Sound alarm */
    private boolean sound_alarm = false;


    // ---- Smart lighting ---------------------------------------------------
    /** Lighting trigger smart lighting */
    private String lighting_trigger = "";

    /**
     * Unlike the other fields it has no initializer, so it holds null until something assigns it,
     * and there is no setter in this class.
     */
    private PanicMode panic_from_remote;

    /** Ambient light threshold smart lighting */
    private int ambient_light_threshold = 0;

    /** Lighting duration smart lighting */
    private int lighting_duration = 0;

    /** Voice alarm locale */
    private String voice_alarm_locale = "";

    /**
     * Both flags default to false and, unlike most fields here, can be changed through their own
     * setters.
     */
    private boolean test_reminder_enabled = false;
    private boolean extended_alarm_enabled = false;



    // ---- METHODS ----------------------------------------------------------

    public String getUserId() {
        // May return null, since user_id is the one string field with no default.
        return user_id;
    }
    /**
     * Boxes the primitive field, so the result is never null even though the return type is
     * Boolean.
     */
    public Boolean getEntranceDelayEnabled() {
        return entrance_delay_enabled;
    }
    public String getWifiSsid() {
        return wifi_ssid;
    }
    public String getAccessCodePanicSilent() {
        return access_code_panic_silent;
    }
    public String getAccessCodePanicNoisy() {
        return access_code_panic_noisy;
    }
    public boolean isSoundEnabled() {
        return sound_enabled;
    }
    public boolean isLightEnabled() {
        return light_enabled;
    }
    public boolean isDisabled() {
        return disabled;
    }

    public boolean isRotationEnabled() { return rotation; }

    /** true if device records in HD */
    public boolean isHdvideoEnabled() {
        return hdvideo_enabled;
    }

    /** true if device detects only humans */
    public boolean isHumanDetectEnabled() {
        return human_detect_enabled;
    }

    public String getSupportType() {
        return support_type;
    }
    public int getSensitivity() {
        return sensitivity;
    }
    public String getNightVision() {
        return night_vision;
    }
    public boolean isDetectionEnabled() {
        return detection_enabled;
    }
    public String getVideoMode() {
        return video_mode;
    }
    public boolean isAutoProtectEnabled() {
        return auto_protect_enabled;
    }
    public boolean isNightModeEnabled() {
        return night_mode_enabled;
    }
    public String getSensitivityLevel() {
        return sensitivity_level;
    }

    public boolean isSmokeAlarmListeningEnabled() {
        return smoke_alarm_listening_enabled;
    }
    /**
     * Returns siren_on_camera_detection_disabled, so true means the siren is off on camera
     * detection, which the public name calls a manual alarm.
     */
    public boolean isManualAlarm() {
        return siren_on_camera_detection_disabled;
    }
    public boolean isSoundRecordingEnabled() {
        return sound_recording_enabled;
    }

    /** prealarm */
    public boolean isPrealarmEnabled() {
        return prealarm_enabled;
    }
    /**
     * Reads siren_disabled; this value is not printed by toString.
     */
    public boolean isSocSirenDisabled() { return siren_disabled; }
    public boolean isLedEnabled() {
        return led_enabled;
    }

    /** HDR */
    public boolean isHdrEnabled() {
        return hdr_enabled;
    }

    /**
     * Returns the held object itself; it starts as a regions object built around an empty
     * ArrayList, not as null.
     */
    public GaltalorDeviceDetectionRegions getDetectionRegions() {
        return detection_regions;
    }

    public String getSmokeAlarmState() {
        return smoke_alarm_state;
    }
    public String getRepeaterId() { return repeater_id; }

    public String getVoiceAlarmLocale() { return voice_alarm_locale; }

    public int getAmbientLightThreshold() {
        return ambient_light_threshold;
    }

    public String getLightingTrigger() {
        return lighting_trigger;
    }

    public boolean isLightingWired() { return lighting_wired; }

    public int getLightingDuration() {
        return lighting_duration;
    }

    /**
     * Callers must handle null here, because panic_from_remote has no default.
     */
    public PanicMode getPanicMode() { return panic_from_remote; }

    public TreeMap<String, String> getSummary() {
        // Delegates to Utils.getClassSummary with this class literal and this instance and returns
        // the TreeMap it builds.
        return Utils.getClassSummary(GaltalorDeviceSettingsGlobal.class, this);
    }

    /**
     * Setters exist only for sound recording, HD video, human detection, HDR, video mode, test
     * reminder and extended alarm; every other field can only be read through this class's
     * methods.
     */
    public void setSoundRecordingEnabled(boolean sound_recording_enabled) {
        this.sound_recording_enabled = sound_recording_enabled;
    }

    public void setHdVideoEnabled(boolean hdvideo_enabled) {
        this.hdvideo_enabled = hdvideo_enabled;
    }

    public void setHumanDetectEnabled(boolean human_detect_enabled) {
        this.human_detect_enabled = human_detect_enabled;
    }

    public void setHdrEnabled(boolean hdr_enabled) { this.hdr_enabled = hdr_enabled; }

    /**
     * Stores the string as given, with no check against a value set and no null guard.
     */
    public void setVideoMode(String video_mode) {
        this.video_mode = video_mode;
    }

    public int getEntranceDelay() {
        return entrance_delay;
    }
    public boolean isAutoProtectionPaused() {
        return auto_protection_paused;
    }
    /**
     * Reads bell_ring; the public name and the field name differ.
     */
    public boolean isKielaEnabled() {
        return bell_ring;
    }
    /**
     * Starts at LOW; the return value is not tagged with Volume, so lint does not check callers
     * against MUTE, LOW, MEDIUM and LOUD.
     */
    public String getBipVolume() {
        return bip_volume;
    }
    public String getSirenVolume() {
        return siren_volume;
    }
    /**
     * Reads flash_on_mode_change.
     */
    public boolean isFlashFeedbackActivated() {
        return flash_on_mode_change;
    }

    /**
     * Getter for the Button1, Will never return null
     * @return one of GaltalorDeviceSettingsGlobal.HkpKeypadAction
     */
    @HkpKeypadAction
    public String getButton1() {
        // Normalizes lazily: a null or empty button1 is overwritten with NONE, so calling this
        // getter changes stored state. Example: a value of "" becomes "none" on the first call,
        // and later calls return "none" without rewriting it. Any other string, even one outside
        // HkpKeypadAction, is returned unchanged.
        if (button1 == null || button1.isEmpty()) {
            button1 = NONE;
        }
        return button1;
    }

    /**
     * Getter for the Button2, Will never return null
     * @return one of GaltalorDeviceSettingsGlobal.HkpKeypadAction
     */
    @HkpKeypadAction
    public String getButton2() {
        // Same repair as getButton1, applied to button2.
        if (button2 == null || button2.isEmpty()) {
            button2 = NONE;
        }
        return button2;
    }

    /**
     * Getter for the Button3, Will never return null
     * @return one of GaltalorDeviceSettingsGlobal.HkpKeypadAction
     */
    @HkpKeypadAction
    public String getButton3() {
        // Same repair as getButton1, applied to button3.
        if (button3 == null || button3.isEmpty()) {
            button3 = NONE;
        }
        return button3;
    }

    /**
     * Getter for the Button4, Will never return null
     * @return one of GaltalorDeviceSettingsGlobal.HkpKeypadAction
     */
    @HkpKeypadAction
    public String getButton4() {
        // Same repair as getButton1, applied to button4.
        if (button4 == null || button4.isEmpty()) {
            button4 = NONE;
        }
        return button4;
    }

    /**
     * Reads the flag that setTestReminderEnabled writes; false until set.
     */
    public boolean isTestReminderEnabled() {
        return test_reminder_enabled;
    }
    public void setTestReminderEnabled(boolean test_reminder_enabled) {
        this.test_reminder_enabled = test_reminder_enabled;
    }

    public boolean isExtendedAlarmEnabled() {
        return extended_alarm_enabled;
    }
    public void setExtendedAlarmEnabled(boolean extended_alarm_enabled) {
        this.extended_alarm_enabled = extended_alarm_enabled;
    }

    // ---- INNER CLASSES & ENUMS --------------------------------------------

    public static final String NONE = "none";
    /**
     * MUTE is listed in both the Volume and the HkpKeypadAction sets, so the same string serves as
     * a volume and as a button action.
     */
    public static final String MUTE = "mute";
    public static final String LOW = "low";
    public static final String MEDIUM = "medium";
    public static final String LOUD = "loud";
    /**
     * Gate and garage actions come as toggle, open and close triples, and light actions as toggle,
     * on and off.
     */
    public static final String GATE_TOGGLE = "gate_toggle";
    public static final String GATE_OPEN = "gate_open";
    public static final String GATE_CLOSE = "gate_close";
    public static final String GARAGE_TOGGLE = "garage_toggle";
    public static final String GARAGE_OPEN = "garage_open";
    public static final String GARAGE_CLOSE = "garage_close";
    public static final String LIGHT_TOGGLE = "light_toggle";
    public static final String LIGHT_ON = "light_on";
    public static final String LIGHT_OFF = "light_off";
    /**
     * The SHUTTER_* names differ from their values, which all carry the rolling_shutter_ prefix.
     */
    public static final String SHUTTER_TOGGLE = "rolling_shutter_toggle";
    public static final String SHUTTER_UP = "rolling_shutter_up";
    public static final String SHUTTER_DOWN = "rolling_shutter_down";
    public static final String SHUTTER_STOP = "rolling_shutter_stop";
    public static final String SHUTTER_LEARN  = "rolling_shutter_learn";
    /**
     * Mode actions; together with NONE and MUTE they head the HkpKeypadAction list.
     */
    public static final String MODE_OFF = "mode_off";
    public static final String MODE_ON = "mode_on";
    public static final String MODE_NIGHT = "mode_night";


    /** Values to be used to describe the current or target volume of a device. */
    @StringDef({MUTE, LOW, MEDIUM, LOUD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Volume { }

    /** Values to be used for actions associated to buttons of an hpk. */
    @StringDef({NONE,
            MUTE,
            MODE_OFF,
            MODE_ON,
            MODE_NIGHT,
            LIGHT_TOGGLE,
            LIGHT_ON,
            LIGHT_OFF,
            GATE_TOGGLE,
            GATE_OPEN,
            GATE_CLOSE,
            GARAGE_TOGGLE,
            GARAGE_OPEN,
            GARAGE_CLOSE,
            SHUTTER_TOGGLE,
            SHUTTER_UP,
            SHUTTER_DOWN,
            SHUTTER_STOP,
            SHUTTER_LEARN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface HkpKeypadAction { }

    /**
     * Builds the text by hand and leaves out repeater_id, both access codes, siren_disabled, the
     * four buttons and panic_from_remote, so any new field must be added here explicitly.
     */
    @Override
    public String toString() {
        // test_reminder_enabled and extended_alarm_enabled are printed inside single quotes,
        // unlike the other booleans.
        return "GaltalorDeviceSettingsGlobal{" +
                "user_id='" + user_id + '\'' +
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
                ", led_enabled=" + led_enabled +
                ", hdr_enabled=" + hdr_enabled +
                ", prealarm_enabled=" + prealarm_enabled +
                ", detection_regions=" + detection_regions +
                ", smoke_alarm_state='" + smoke_alarm_state + '\'' +
                ", entrance_delay=" + entrance_delay +
                ", auto_protection_paused=" + auto_protection_paused +
                ", disabled=" + disabled +
                ", bell_ring=" + bell_ring +
                ", bip_volume=" + bip_volume +
                ", siren_volume=" + siren_volume +
                ", flash_on_mode_change=" + flash_on_mode_change +
                ", lighting_wired=" + lighting_wired +
                ", rotation=" + rotation +
                ", smart_alarm_duration=" + smart_alarm_duration +
                ", sound_alarm=" + sound_alarm +
                ", lighting_trigger='" + lighting_trigger + '\'' +
                ", ambient_light_threshold=" + ambient_light_threshold +
                ", lighting_duration=" + lighting_duration +
                ", entrance_delay_enabled=" + entrance_delay_enabled +
                ", voice_alarm_locale='" + voice_alarm_locale + '\'' +
                ", test_reminder_enabled='" + test_reminder_enabled + '\'' +
                ", extended_alarm_enabled='" + extended_alarm_enabled + '\'' +
                '}';
    }


}
