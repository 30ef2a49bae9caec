// Stand-in for the camera API's hosts (which can't be had here): the GaltalorEnvironment whose SSO, API, status,
// video and websocket URLs all point at a running CameraApiStandIn. Register the SDK with it before the app does:
// Galtalor.register(application, clientId, secret, new CameraApiStandInEnvironment(), appName, version).
package com.galtalor.standin;

import com.galtalor.android.mss.sdk.GaltalorEnvironment;

public class CameraApiStandInEnvironment extends GaltalorEnvironment {

    private final String mBaseUrl;
    private final String mWebsocketUrl;

    /** The environment of the running stand-in. */
    public CameraApiStandInEnvironment() {
        this(CameraApiStandIn.getBaseUrl(), CameraApiStandIn.getWebsocketUrl());
    }

    public CameraApiStandInEnvironment(String baseUrl, String websocketUrl) {
        mBaseUrl = baseUrl;
        mWebsocketUrl = websocketUrl;
    }

    @Override
    public String getApiUrl() {
        return mBaseUrl;
    }

    @Override
    public String getSsoUrl() {
        return mBaseUrl + "/oauth";
    }

    @Override
    public String getRedirectUrlSso() {
        return mBaseUrl;
    }

    @Override
    public String getWebsocketUrl() {
        return mWebsocketUrl;
    }

    @Override
    public String getVideoServerURL() {
        return mBaseUrl;
    }

    @Override
    public String getSSoScope() {
        return "api.full";
    }

    @Override
    public String getTokenStorePrefix() {
        // Keeps the stand-in's tokens apart from those of the real environments.
        return "standin";
    }

    @Override
    public String getInfoUrl() {
        return mBaseUrl;
    }
}
