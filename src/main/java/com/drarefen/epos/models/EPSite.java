package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * A site (home) of a third-party account found by a Netatmo/Muller discovery.
 * JSON (names chosen): {"siteId","label"}.
 */
public class EPSite {
    private final String mSiteId;
    private final String mLabel;

    public EPSite(JSONObject json) {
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
