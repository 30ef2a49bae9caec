/*
 * Names the user and device type of a presence event. It defines two keys, presence_in and
 * presence_out, instead of a single KEY.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgPresence extends WsMsg {
    public final static String KEY_PRESENCE_IN = "presence_in";
    public final static String KEY_PRESENCE_OUT = "presence_out";

    private String user_id = "";
    private String device_type = "";

    public String getUserId() {
        return user_id;
    }

    public String getDeviceType() {
        return device_type;
    }
}
