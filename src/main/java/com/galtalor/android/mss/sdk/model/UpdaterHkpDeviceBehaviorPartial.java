package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

/**
 * Updater for a single arming mode. It is reused for the partial, armed and disarmed modes.
 */
public class UpdaterHkpDeviceBehaviorPartial extends UpdaterWithJavaReflection<HkpDeviceBehaviorMode> {
    /**
     * All fields are Boolean objects, so null means "not set", which is different from false.
     */
    private Boolean enabled = null;
    private Boolean chime = null;
    private Boolean deterrence = null;
    /*
     * activate or not the indoor siren in case an outdoor sensor or device detect something
     */
    private Boolean indoor_siren_enabled_on_outdoor_detection = null;

    /**
     * Constructor for {@link HkpDeviceBehaviorMode}
     */
    public UpdaterHkpDeviceBehaviorPartial() {
        // Field names must match HkpDeviceBehaviorMode for the reflection base class to copy and
        // compare them.
        super(HkpDeviceBehaviorMode.class);
    }

    /**
     * Change the member "enabled"
     *
     * @param enabled
     * @return current updater
     */
    public UpdaterHkpDeviceBehaviorPartial setEnabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Change the member "chime"
     *
     * @param chime
     * @return current updater
     */
    public UpdaterHkpDeviceBehaviorPartial setChime(Boolean chime) {
        this.chime = chime;
        return this;
    }

    /**
     * Change the member "deterrence"
     *
     * @param deterrence
     * @return current updater
     */
    public UpdaterHkpDeviceBehaviorPartial setDeterrence(Boolean deterrence) {
        this.deterrence = deterrence;
        return this;
    }

    /**
     * Change the member "indoor_siren_enabled_on_outdoor_detection"
     *
     * @param indoor_siren_enabled_on_outdoor_detection
     * @return current updater
     */
    public UpdaterHkpDeviceBehaviorPartial setIndoorSirenEnabled(Boolean indoor_siren_enabled_on_outdoor_detection) {
        this.indoor_siren_enabled_on_outdoor_detection = indoor_siren_enabled_on_outdoor_detection;
        return this;
    }

    /**
     * Returns null when deterrence was never set.
     */
    public Boolean getDeterrence() {
        return deterrence;
    }

    /**
     * Always compares against the partial mode only, even when this updater was passed to setArmed
     * or setDisarmed.
     */
    public boolean isEqual(GaltalorDevice device) {
        return isEqual(device.getBehavior().getPartial());
    }
}
