package com.galtalor.android.mss.sdk.model;

import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.galtalor.android.mss.sdk.Galtalor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * Class to hold device datas<br />
 * You shouldn't have anything to do with all that, only here for documentation purpose.<br />
 */
public class GaltalorDevice extends GaltalorDeviceJson {

    /**
     * "on" night vision value
     */
    public static final String NIGHT_VISION_ON = "on";
    /**
     * "off" night vision value
     */
    public static final String NIGHT_VISION_OFF = "off";
    /**
     * "automatic" night vision value
     */
    public static final String NIGHT_VISION_AUTOMATIC = "automatic";
    /**
     * "high" sensitivity, used for settings motion sensitivity
     */
    public static final String SENSITIVITY_HIGH = "high";
    /**
     * "medium" sensitivity, used for settings motion sensitivity
     */
    public static final String SENSITIVITY_MEDIUM = "medium";
    /**
     * "low" sensitivity, used for settings motion sensitivity
     */
    public static final String SENSITIVITY_LOW = "low";
    /**
     * Comparator used to sort GaltalorDevice by label ascending
     */
    public static final Comparator<GaltalorDevice> COMPARATOR_LABEL_ASC = (galtalorDevice, t1) -> galtalorDevice.getLabel().compareTo(t1.getLabel());

    /**
     * Value for {@link GaltalorDeviceSettingsGlobal#getNightMode()}
     */
    @StringDef({NIGHT_VISION_ON, NIGHT_VISION_OFF, NIGHT_VISION_AUTOMATIC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NightMode {}

    /**
     * Value for {@link GaltalorDeviceSettingsGlobal#getSensitivity()}
     */
    @StringDef({SENSITIVITY_LOW, SENSITIVITY_MEDIUM, SENSITIVITY_HIGH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Sensitivity {}

    /**
     * transient, so Gson neither reads nor writes these testing flags; they live only in memory
     * and start false.
     */
    private transient boolean testingStarted = false;
    private transient boolean testingStatusUpdated = false;

    /**
     * Falls back to the device's default time zone when the site is not found in the data cache.
     */
    public TimeZone getTimezone() {
        GaltalorSite site = Galtalor.getData().getSite(getSiteId());
        if(site == null) {
            return(TimeZone.getDefault());
        }
        return site.getTimezoneObject();
    }

    @Nullable
    public GaltalorSite getSite() {
        // Can be null when the site id has no match in the data cache.
        return Galtalor.getData().getSite(getSiteId());
    }

    public boolean isTestingStarted() {
        return testingStarted;
    }

    public boolean isTestingUpdated() {
        return testingStatusUpdated;
    }

    public void setTestingStarted(boolean testingStarted) {
        this.testingStarted = testingStarted;
    }

    public void setTestingUpdated(boolean testingStatusUpdated) {
        this.testingStatusUpdated = testingStatusUpdated;
    }

    /**
     * Always false for this base class.
     */
    public boolean isNotMounted() {
        return false;
    }
}
