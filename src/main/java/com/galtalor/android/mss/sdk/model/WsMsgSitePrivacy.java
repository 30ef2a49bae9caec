/*
 * Carries whether site privacy is active. newInstance sets only that flag, leaving key and site id
 * empty, so isValid returns false.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgSitePrivacy extends WsMsg {
    public final static String KEY = "site.privacy";

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public static WsMsgSitePrivacy newInstance(boolean active) {

        WsMsgSitePrivacy wsMsgSitePrivacy = new WsMsgSitePrivacy();
        wsMsgSitePrivacy.active = active;
        return wsMsgSitePrivacy;
    }
}
