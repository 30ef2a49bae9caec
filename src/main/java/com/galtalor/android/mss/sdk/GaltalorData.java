package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.GaltalorDevice;
import com.galtalor.android.mss.sdk.model.GaltalorSite;
import com.galtalor.android.mss.sdk.model.GaltalorUser;

/**
 * Caches the user data available during the app session.
 *
 * @see Galtalor
 */
public class GaltalorData extends BaseData {

    /**
     * The user stored in the data cache.
     */
    private GaltalorUser user;

    /**
     * @hide
     */
    void setUser(GaltalorUser user) {
        this.user = user;
    }

    /**
     * Retrieves the user stored in cache during the app session.
     *
     * @return the user or null if it has not been stored yet
     * @see Galtalor
     */
    public GaltalorUser getUser() {
        return user;
    }

    /**
     * Retrieves the site stored in cache during the app session.
     *
     * @return the site or null if data are unavailable
     * @see Galtalor
     */
    public GaltalorSite getSite(String siteId) {
        if (user != null) {
            return user.getSite(siteId);
        }
        return null;
    }

    /**
     * Retrieves the device stored in cache during the app session.
     *
     * @param siteId     the site id
     * @param deviceType the key of the device in the site
     * @param c          the expected device class
     * @return the device, or null if data are unavailable or the device is not an instance of c
     * @see Galtalor
     */
    public GaltalorDevice getSiteDevice(String siteId, String deviceType, Class<? extends GaltalorDevice> c) {
        // Reads the global cache through Galtalor.getData(), not this instance, so a replaced
        // GaltalorData is bypassed.
        GaltalorSite site = Galtalor.getData().getSite(siteId);
        GaltalorDevice device = null;
        if (site != null) {
            device = site.getDevice(deviceType);
        }
        // isInstance is false for null, so a missing site or device and a device of the wrong
        // class both give null.
        if (c.isInstance(device)) {
            return c.cast(device);
        } else {
            return null;
        }
    }

    /**
     * Retrieves the device stored in cache during the app session.
     *
     * @param siteId     the site id
     * @param deviceType the key of the device in the site
     * @return the device or null if data are unavailable
     * @see Galtalor
     */
    GaltalorDevice getSiteDevice(String siteId, String deviceType) {
        return getSiteDevice(siteId, deviceType, GaltalorDevice.class);
    }
}
