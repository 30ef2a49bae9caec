/*
 * Adds no fields and only names the device.relation.success key.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgDeviceRelationSuccess extends WsMsg {
    public final static String KEY = "device.relation.success";
}
