/*
 * Adds a type string and a MAC string, both empty until filled, for the key confirming a buzzSoc
 * install.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgSocLearnOk extends WsMsg {
    public final static String KEY = "device.install.buzzSoc.confirmedBySoc";

    private String type = "";
    private String mac = "";

    public String getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }
}
