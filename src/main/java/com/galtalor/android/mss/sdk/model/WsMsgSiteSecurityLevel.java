/*
 * Carries a security level string for both a changed level and a scheduled one, which callers tell
 * apart by the two key constants.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgSiteSecurityLevel extends WsMsg {
    public final static String KEY = "security.level.change";
    public final static String KEY_SCHEDULED = "security.level.scheduled";

    private String security_level;

    public String getSecurityLevel() {
        return security_level;
    }

    /**
     * Sets only the level. Key and ids stay empty, so the result fails isValid until setKey and
     * setSiteId are called.
     */
    public static WsMsgSiteSecurityLevel newInstance(String security_level) {

        WsMsgSiteSecurityLevel wsMsgSiteSecurityLevel = new WsMsgSiteSecurityLevel();
        wsMsgSiteSecurityLevel.security_level = security_level;
        return wsMsgSiteSecurityLevel;
    }
}
