/*
 * Gives the reason a security level change raised a device warning, and REASON_ENTRY_OPEN is one
 * value callers can compare the reason against. Its KEY equals WsMsg.KEY_SECLEV_WARNING.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgSiteSecurityLevelWarning extends WsMsg {
    public final static String KEY = "security.level.change.device.warning";
    public final static String REASON_ENTRY_OPEN = "entry_detector.open";

    private String reason;

    public String getReason() {
        return reason;
    }

    /**
     * Like the other newInstance helpers, this leaves key and site id empty.
     */
    public static WsMsgSiteSecurityLevelWarning newInstance(String reason) {

        WsMsgSiteSecurityLevelWarning wsMsgSiteSecurityLevelWarning = new WsMsgSiteSecurityLevelWarning();
        wsMsgSiteSecurityLevelWarning.reason = reason;
        return wsMsgSiteSecurityLevelWarning;
    }
}
