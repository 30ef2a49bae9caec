package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

/**
 * Updater for {@link HkpDeviceBehavior}
 */
public class UpdaterHkpDeviceBehavior extends UpdaterWithJavaReflection<HkpDeviceBehavior> {
    /**
     * Each mode holds its own nested updater. A null mode leaves that mode of the behavior
     * untouched.
     */
    private UpdaterHkpDeviceBehaviorPartial partial = null;
    private UpdaterHkpDeviceBehaviorPartial armed = null;
    private UpdaterHkpDeviceBehaviorPartial disarmed = null;

    /**
     * Constructor for {@link HkpDeviceBehavior}
     */
    public UpdaterHkpDeviceBehavior() {
        super(HkpDeviceBehavior.class);
    }

    /**
     * Add partial mode updater
     *
     * @param partial new partial mode
     * @return current updater
     */
    public UpdaterHkpDeviceBehavior setPartial(UpdaterHkpDeviceBehaviorPartial partial) {
        this.partial = partial;
        return this;
    }

    /**
     * Add armed mode updater
     *
     * @param armed new armed mode
     * @return current updater
     */
    public UpdaterHkpDeviceBehavior setArmed(UpdaterHkpDeviceBehaviorPartial armed) {
        this.armed = armed;
        return this;
    }

    /**
     * Add disarmed mode updater
     *
     * @param disarmed new disarmed mode
     * @return current updater
     */
    public UpdaterHkpDeviceBehavior setDisarmed(UpdaterHkpDeviceBehaviorPartial disarmed) {
        this.disarmed = disarmed;
        return this;
    }

    /**
     * Compares against the device behavior as a whole, mode by mode.
     */
    public boolean isEqual(GaltalorDevice device) {
        return isEqual(device.getBehavior());
    }

    /**
     * Writes only the modes that were set, using the device's behavior object, which must be
     * non-null.
     */
    public void writeTo(GaltalorDevice device) {
        writeTo(device.getBehavior());
    }
}
