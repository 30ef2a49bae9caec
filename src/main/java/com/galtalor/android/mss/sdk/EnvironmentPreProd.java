/*
 * Configures a pre-production environment by overriding GaltalorEnvironment getters with constant
 * values. Each one returns a fixed literal: the API, status, SSO, SSO redirect, video and
 * websocket addresses, an SSO scope and a token store prefix. The class holds no state, so its
 * methods can be called in any order.
 */
package com.galtalor.android.mss.sdk;

public class EnvironmentPreProd extends GaltalorEnvironment {

    @Override
    public String getApiUrl() {
        return "https://api-preprod.vendor.example";
    }

    @Override
    public String getInfoUrl() {
        return "https://status-api-preprod.vendor.example";
    }

    @Override
    public String getRedirectUrlSso() {
        return "https://api-preprod.vendor.example";
    }

    @Override
    public String getSSoScope() {
        return "api.full";
    }

    @Override
    public String getSsoUrl() {
        return "https://sso-preprod.vendor.example/oauth";
    }

    @Override
    public String getTokenStorePrefix() {
        return "preprod";
    }

    @Override
    public String getVideoServerURL() {
        return "https://video-preprod.vendor.example";
    }

    @Override
    public String getWebsocketUrl() {
        return "wss://websocket-preprod.vendor.example/events/websocket";
    }
}
