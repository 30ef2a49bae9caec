package com.galtalor.android.mss.sdk.model;

/**
 * OAuth token response of the SSO token endpoint (password, authorization code and refresh
 * grants).
 */
public class AuthResponseToken {

    /**
     * The field names are the response's JSON keys. An absent expires_in leaves 0.
     */
    private String access_token;
    private String refresh_token;
    /**
     * Lifetime of the access token in seconds.
     */
    private int expires_in;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public int getExpiresIn() {
        return expires_in;
    }
}
