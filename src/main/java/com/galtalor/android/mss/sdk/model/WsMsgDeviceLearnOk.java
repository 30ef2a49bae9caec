/*
 * Adds a device definition id, empty until filled. Its KEY equals WsMsg.KEY_DEVICE_INSTALL.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgDeviceLearnOk extends WsMsg {
    public final static String KEY = "device.install.ok";

    private String device_definition_id = "";

    public String getDeviceDefinitionId() {
        return device_definition_id;
    }
}
