/*
 * Adds a type string and a MAC string to the base message. Both are empty until filled, and this
 * class gives them no setters.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgAioLearnOk extends WsMsg {
    public final static String KEY = "device.install.buzzAio.confirmedByAio";

    private String type = "";
    private String mac = "";

    public String getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }
}
