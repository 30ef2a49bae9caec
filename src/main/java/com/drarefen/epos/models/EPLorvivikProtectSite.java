package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * A site of a LorvivikProtect account (LorvivikProtectConfigurator.startDiscoverGateways).
 * JSON (names from the accessors): {"siteId","label"}.
 */
public class EPLorvivikProtectSite {
    private final String mSiteId;
    private final String mLabel;

    public EPLorvivikProtectSite(JSONObject json) {
        // A missing siteId or label stays null rather than becoming an empty string.
        mSiteId = json.optString("siteId", null);
        mLabel = json.optString("label", null);
    }

    public String getSiteId() {
        return mSiteId;
    }

    public String getLabel() {
        return mLabel;
    }
}
