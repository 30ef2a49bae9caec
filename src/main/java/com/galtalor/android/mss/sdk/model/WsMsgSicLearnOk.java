/*
 * Adds a type string and a MAC string, both empty until filled, for the key confirming a buzzSic
 * install.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgSicLearnOk extends WsMsg {
    public final static String KEY = "device.install.buzzSic.confirmedBySic";

    private String type = "";
    private String mac = "";

    public String getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }
}
