/*
 * Base for websocket messages. Each message carries a key naming the event, plus the site and
 * device it concerns, and the key constants here are what callers compare getKey() against.
 * Subclasses add fields for their own events. isValid accepts a message only when both the key and
 * the site id are non-empty, so a missing device id does not make a message invalid.
 */
package com.galtalor.android.mss.sdk.model;

import android.text.TextUtils;

public class WsMsg {

    /**
     * Some of these strings repeat subclass KEY constants, for example ambient.light.level and
     * snapshotready. Changing one copy without the other leaves two different values for the same
     * event.
     */
    public static final String KEY_SHUTTER_CLOSE = "camerastatus.shutter.close";
    public static final String KEY_SHUTTER_OPEN = "camerastatus.shutter.open";
    public static final String KEY_LIGHT_ON = "camerastatus.lighting.on";
    public static final String KEY_LIGHT_OFF = "camerastatus.lighting.off";

    public static final String KEY_DEVICE_INSTALL = "device.install.ok";
    public static final String KEY_DEVICE_WIFI_OK = "device.wifi.ok";
    public static final String KEY_DEVICE_UNINSTALL = "device.uninstall.ok";
    public static final String KEY_DEVICE_FIRMWARE_UPDATE_SUCCESS = "device.firmware.update.success";

    public static final String KEY_DEVICE_LEARN_START = "box.learn.start";
    public static final String KEY_DEVICE_LEARN_STOP = "box.learn.stop";
    public static final String KEY_DEVICE_LEARN_FAIL = "box.learn.fail";

    public static final String KEY_MEASURE_LIGHT = "ambient.light.level";

    public static final String KEY_DETECTION_TEST_START = "detection.test.start";
    public static final String KEY_DETECTION_TEST_STOP = "detection.test.stop";
    public static final String KEY_DETECTION_TEST_WAIT = "detection.test.waitingForDevice";
    public static final String KEY_DETECTION_TEST_SEEN = "detection.test.seen";

    public static final String KEY_PIR_DETECTION_START = "pir.detection.test.start";
    public static final String KEY_PIR_DETECTION_STOP = "pir.detection.test.stop";
    public static final String KEY_PIR_DETECTION_WAIT = "pir.detection.test.waitingForDevice";
    public static final String KEY_PIR_DETECTION_TEST = "pir.detection.test";

    public static final String KEY_TESTING_START = "device.testing.start";
    public static final String KEY_TESTING_STOP = "device.testing.stop";
    public static final String KEY_TESTING_RESTART = "device.testing.restart";

    public static final String KEY_CAMERA_CONNECTION_ONLINE = "diagnosis.connection.online.camera";
    public static final String KEY_CAMERA_CONNECTION_OFFLINE = "diagnosis.connection.offline.camera";

    public static final String KEY_GEOFENCE_UPDATE_NEEDED = "geofence.update.needed";

    public static final String KEY_DEVICE_ALREADY_INSTALL = "device.install.fail.already.installed";
    public static final String KEY_SNAPSHOTREADY = "snapshotready";

    public static final String KEY_PLUG_REBOOT = "device.reboot.buzzPlug";
    public static final String KEY_PLUG_CONFIRMED_BY_BOX = "device.install.buzzPlug.confirmedByBox";

    public static final String KEY_SECLEV_WARNING = "security.level.change.device.warning";

    public static final String KEY_MFA_TEST_SUCCESS = "mfa.test.success";

    public static final String KEY_LORAWAN_TEST_SUCCESS = "lora_wan.test.success";
    public static final String KEY_LORAWAN_TEST_FAIL = "lora_wan.test.fail";

    /**
     * Fields start as empty strings rather than null, so the getters return empty until a value is
     * set. Null can still be set through the setters, and isValid treats it the same as empty.
     */
    private String key = "";
    private String site_id = "";
    private String device_id = "";

    public String getKey() {
        return key;
    }

    public String getSiteId() {
        return site_id;
    }

    public String getDeviceId() {
        return device_id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSiteId(String site_id) {
        this.site_id = site_id;
    }

    public void setDeviceId(String device_id) {
        this.device_id = device_id;
    }

    public boolean isValid() {
        // TextUtils.isEmpty is true for both null and the empty string. So key device.install.ok
        // with site_id empty returns false.
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(site_id);
    }

    @Override
    public String toString() {
        // Returns the key alone, which is null if setKey(null) was called.
        return key;
    }
}
