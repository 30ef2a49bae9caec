/*
 * Gives a security camera's two ids: the site id is the gateway string after its first hyphen, and
 * the camera id is the device node.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;

import org.json.JSONObject;


/**
 * A camera of a security site; its URL is galtalor://<provider>-<siteId>/<cameraId>.
 */
public class GaltaLorSecurityCamera extends Device {

    public GaltaLorSecurityCamera(JSONObject json) {
        super(json);
    }

    public String getSiteId() {
        String gateway = getDeviceGateway();
        // Everything after the first '-' is kept, so "prov-12" gives "12" and "a-b-c" gives "b-c".
        // With no hyphen, indexOf gives -1, so the whole gateway comes back.
        return gateway.substring(gateway.indexOf('-') + 1);
    }

    public String getCameraId() {
        return getDeviceNode();
    }
}
