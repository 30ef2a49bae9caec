/*
 * Returns fixed production addresses for the API, status info, single sign-on and its redirect,
 * websocket and video server, with the same scope as development. The websocket uses the secure
 * wss scheme, and every value is a constant, so all instances are identical.
 */
package com.galtalor.android.mss.sdk;

public class GaltalorEnvironmentProd extends GaltalorEnvironment {

    @Override
    public String getApiUrl() {
        return "https://api.vendor.example";
    }

    @Override
    public String getInfoUrl() {
        return "https://status-api.vendor.example";
    }

    @Override
    public String getSsoUrl() {
        return "https://sso.vendor.example/oauth";
    }

    @Override
    public String getRedirectUrlSso() {
        return "https://api.vendor.example";
    }

    @Override
    public String getWebsocketUrl() {
        return "wss://websocket.vendor.example/events/websocket";
    }

    @Override
    public String getVideoServerURL() {
        return "https://video.vendor.example";
    }

    @Override
    public String getSSoScope() {
        return "api.full";
    }

    @Override
    public String getTokenStorePrefix() {
        return "";
    }
}
