/*
 * Turns device JSON into the right GaltalorDevice subclass. Moshi first decodes the device as
 * GaltalorDeviceJson and passes it to deviceFromJson. That method writes it back to an in-memory
 * buffer and looks up its device definition id in a table built once in the constructor. It then
 * reads the buffer again with the matching subclass adapter, or with the plain GaltalorDevice
 * adapter when the id is unknown. Serializing goes through deviceToJson, which hands the device
 * back as a GaltalorDeviceJson. Every adapter used here comes from the Moshi instance given to the
 * constructor.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.HkpEntryDetectorAluminium;
import com.galtalor.android.mss.sdk.model.HkpEntryDetectorGarage;
import com.galtalor.android.mss.sdk.model.HkpEntryDetectorGlass;
import com.galtalor.android.mss.sdk.model.HkpEntryDetectorIntegrated;
import com.galtalor.android.mss.sdk.model.HkpEntryDetectorStandard;
import com.galtalor.android.mss.sdk.model.HkpEntryDetectorWired;
import com.galtalor.android.mss.sdk.model.HkpGateway;
import com.galtalor.android.mss.sdk.model.HkpGatewaySiren;
import com.galtalor.android.mss.sdk.model.HkpLcdKeypad;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorAntiMask;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorAudio;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorBiTech;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorDog;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorHallway;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorOutdoor;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorOutdoorFacade;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorOutdoorWired;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorShutter;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorSmallPet;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorStandard;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorUniversal;
import com.galtalor.android.mss.sdk.model.HkpMotionDetectorWired;
import com.galtalor.android.mss.sdk.model.HkpRemote2Buttons;
import com.galtalor.android.mss.sdk.model.HkpRemote4Buttons;
import com.galtalor.android.mss.sdk.model.HkpRemote5Buttons;
import com.galtalor.android.mss.sdk.model.HkpRemoteRfidBadge;
import com.galtalor.android.mss.sdk.model.HkpRiskDetectorPower;
import com.galtalor.android.mss.sdk.model.HkpRiskDetectorSmoke;
import com.galtalor.android.mss.sdk.model.HkpRiskDetectorWater;
import com.galtalor.android.mss.sdk.model.HkpSirenIndoor;
import com.galtalor.android.mss.sdk.model.HkpSirenOutdoor;
import com.galtalor.android.mss.sdk.model.GaltalorAllInOne;
import com.galtalor.android.mss.sdk.model.GaltalorCamera;
import com.galtalor.android.mss.sdk.model.GaltalorCameraArcsoft;
import com.galtalor.android.mss.sdk.model.GaltalorDevice;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceJson;
import com.galtalor.android.mss.sdk.model.GaltalorExtender;
import com.galtalor.android.mss.sdk.model.GaltalorFob;
import com.galtalor.android.mss.sdk.model.GaltalorLink;
import com.galtalor.android.mss.sdk.model.GaltalorPir;
import com.galtalor.android.mss.sdk.model.GaltalorSic;
import com.galtalor.android.mss.sdk.model.GaltalorSiren;
import com.galtalor.android.mss.sdk.model.GaltalorSirenOutdoor;
import com.galtalor.android.mss.sdk.model.GaltalorSmokeDetector;
import com.galtalor.android.mss.sdk.model.GaltalorSoc;
import com.galtalor.android.mss.sdk.model.GaltalorTag;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

/**
 * Moshi adapter that picks the concrete GaltalorDevice subclass from the device definition id. Each
 * device is parsed twice: first into GaltalorDeviceJson, then back out to JSON and into the chosen
 * subclass.
 */
class JsonAdapterGaltalorDevice {

    /**
     * Used for ids missing from jsonAdapters, which yields a plain GaltalorDevice.
     */
    private final JsonAdapter<GaltalorDevice> defaultJsonAdapter;
    /**
     * Writes the already decoded GaltalorDeviceJson back out as JSON text, so that a subclass
     * adapter can read it again.
     */
    private final JsonAdapter<GaltalorDeviceJson> deviceJsonAdapter;
    /**
     * Keyed by the exact device definition id, so a lookup succeeds only on a full string match;
     * mss_camera and mss_camera_galtalor_1, for example, reach different classes.
     */
    private final Map<String, JsonAdapter<? extends GaltalorDevice>> jsonAdapters;

    JsonAdapterGaltalorDevice(Moshi moshi) {
        // These adapters come from the same Moshi instance; asking it for GaltalorDevice while this
        // adapter is registered with it could recurse unless the registration order keeps them
        // apart.
        this.deviceJsonAdapter = moshi.adapter(GaltalorDeviceJson.class);
        this.defaultJsonAdapter = moshi.adapter(GaltalorDevice.class);

        // Filled once here and afterwards only read by deviceFromJson. A repeated key would
        // replace the earlier adapter, since HashMap.put overwrites.
        jsonAdapters = new HashMap<>();
        // Ids with the mss_ and sp_ prefixes map to the Galtalor-named model classes.
        jsonAdapters.put("mss_aio_1", moshi.adapter(GaltalorAllInOne.class));
        jsonAdapters.put("mss_camera_galtalor_1", moshi.adapter(GaltalorCamera.class));
        jsonAdapters.put("sp_indoor_cam1", moshi.adapter(GaltalorSic.class));
        jsonAdapters.put("sp_outdoor_cam1", moshi.adapter(GaltalorSoc.class));
        jsonAdapters.put("mss_remote", moshi.adapter(GaltalorFob.class));
        jsonAdapters.put("mss_siren", moshi.adapter(GaltalorSiren.class));
        jsonAdapters.put("mss_plug", moshi.adapter(GaltalorLink.class));
        jsonAdapters.put("mss_pir", moshi.adapter(GaltalorPir.class));
        jsonAdapters.put("mss_tag", moshi.adapter(GaltalorTag.class));
        jsonAdapters.put("mss_extender", moshi.adapter(GaltalorExtender.class));
        jsonAdapters.put("mss_outdoor_siren", moshi.adapter(GaltalorSirenOutdoor.class));
        jsonAdapters.put("mss_camera", moshi.adapter(GaltalorCameraArcsoft.class));
        jsonAdapters.put("sp_smoke_detector", moshi.adapter(GaltalorSmokeDetector.class));
        // Ids with the home_secure_ prefix map to the Hkp model classes. A device type that needs
        // its own class must have its id and class added here, or it decodes as a plain
        // GaltalorDevice.
        jsonAdapters.put("home_secure_gateway", moshi.adapter(HkpGateway.class));
        jsonAdapters.put("home_secure_gateway_siren", moshi.adapter(HkpGatewaySiren.class));
        jsonAdapters.put("home_secure_remote_2", moshi.adapter(HkpRemote2Buttons.class));
        jsonAdapters.put("home_secure_remote_4", moshi.adapter(HkpRemote4Buttons.class));
        jsonAdapters.put("home_secure_remote_5", moshi.adapter(HkpRemote5Buttons.class));
        jsonAdapters.put("home_secure_keypad_lcd", moshi.adapter(HkpLcdKeypad.class));
        jsonAdapters.put("home_secure_rfid_badge", moshi.adapter(HkpRemoteRfidBadge.class));
        jsonAdapters.put("home_secure_siren_indoor", moshi.adapter(HkpSirenIndoor.class));
        jsonAdapters.put("home_secure_siren_outdoor", moshi.adapter(HkpSirenOutdoor.class));
        // Key and class name are worded differently here, as in outdoor_anti_mask to AntiMask and
        // outdoor_bi_tech to BiTech; only the key string is compared with the JSON.
        jsonAdapters.put("home_secure_motion_detector_outdoor_anti_mask", moshi.adapter(HkpMotionDetectorAntiMask.class));
        jsonAdapters.put("home_secure_motion_detector_audio", moshi.adapter(HkpMotionDetectorAudio.class));
        jsonAdapters.put("home_secure_motion_detector_outdoor_bi_tech", moshi.adapter(HkpMotionDetectorBiTech.class));
        jsonAdapters.put("home_secure_motion_detector_dog", moshi.adapter(HkpMotionDetectorDog.class));
        jsonAdapters.put("home_secure_motion_detector_hallway", moshi.adapter(HkpMotionDetectorHallway.class));
        jsonAdapters.put("home_secure_motion_detector_shutter", moshi.adapter(HkpMotionDetectorShutter.class));
        jsonAdapters.put("home_secure_motion_detector_small_pet", moshi.adapter(HkpMotionDetectorSmallPet.class));
        jsonAdapters.put("home_secure_motion_detector_standard", moshi.adapter(HkpMotionDetectorStandard.class));
        jsonAdapters.put("home_secure_motion_detector_universal", moshi.adapter(HkpMotionDetectorUniversal.class));
        jsonAdapters.put("home_secure_motion_detector_wired", moshi.adapter(HkpMotionDetectorWired.class));
        jsonAdapters.put("home_secure_motion_detector_outdoor", moshi.adapter(HkpMotionDetectorOutdoor.class));
        jsonAdapters.put("home_secure_motion_detector_outdoor_facade", moshi.adapter(HkpMotionDetectorOutdoorFacade.class));
        jsonAdapters.put("home_secure_motion_detector_outdoor_wired", moshi.adapter(HkpMotionDetectorOutdoorWired.class));
        // The carpentry_alu id selects the aluminium entry detector class.
        jsonAdapters.put("home_secure_entry_detector_carpentry_alu", moshi.adapter(HkpEntryDetectorAluminium.class));
        jsonAdapters.put("home_secure_entry_detector_garage", moshi.adapter(HkpEntryDetectorGarage.class));
        jsonAdapters.put("home_secure_entry_detector_glass", moshi.adapter(HkpEntryDetectorGlass.class));
        jsonAdapters.put("home_secure_entry_detector_integrated", moshi.adapter(HkpEntryDetectorIntegrated.class));
        jsonAdapters.put("home_secure_entry_detector_standard", moshi.adapter(HkpEntryDetectorStandard.class));
        jsonAdapters.put("home_secure_entry_detector_wired", moshi.adapter(HkpEntryDetectorWired.class));
        jsonAdapters.put("home_secure_risk_detector_power", moshi.adapter(HkpRiskDetectorPower.class));
        jsonAdapters.put("home_secure_risk_detector_smoke", moshi.adapter(HkpRiskDetectorSmoke.class));
        jsonAdapters.put("home_secure_risk_detector_water", moshi.adapter(HkpRiskDetectorWater.class));
    }

    /**
     * Moshi calls this with the device already decoded as GaltalorDeviceJson, and the class of the
     * result depends on its device definition id. Example: a device whose id is mss_pir is written
     * out and read back as a GaltalorPir, while an id not in the table yields a plain
     * GaltalorDevice.
     */
    @FromJson
    GaltalorDevice deviceFromJson(GaltalorDeviceJson jsonDevice) {
        try {
            Buffer buffer = new Buffer();
            // The buffer must be filled before any adapter reads it, and reading consumes it, so
            // each buffer serves a single fromJson call.
            deviceJsonAdapter.toJson(buffer, jsonDevice);
            // Only IOException is caught below, so if getDeviceDefinition returns null, a
            // NullPointerException leaves this method.
            String deviceDefinitionId = jsonDevice.getDeviceDefinition().getDeviceDefinitionId();
            // A null id counts as unknown, because HashMap.containsKey accepts null and the table
            // has no null key.
            if (jsonAdapters.containsKey(deviceDefinitionId)) {
                return jsonAdapters.get(deviceDefinitionId).fromJson(buffer);
            } else {
                // Reads the same text with the base-class adapter, so fields declared only by a
                // subclass are not kept.
                return defaultJsonAdapter.fromJson(buffer);
            }
        } catch (IOException e) {
            // Any IOException yields an empty GaltalorDevice instead of failing the whole parse.
            return new GaltalorDevice();
        }
    }

    /**
     * Returns the device unchanged. This compiles because GaltalorDevice is a GaltalorDeviceJson,
     * so Moshi writes it through its GaltalorDeviceJson adapter and not through one for the
     * runtime subclass.
     */
    @ToJson
    GaltalorDeviceJson deviceToJson(GaltalorDevice device) {
        return device;
    }

}
