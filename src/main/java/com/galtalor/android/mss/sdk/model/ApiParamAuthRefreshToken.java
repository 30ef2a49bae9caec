/*
 * Parameters for an OAuth 2.0 refresh-token request. grant_type is always "refresh_token", paired
 * with the client credentials and the refresh token passed in.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamAuthRefreshToken {
    final String grant_type;
    String client_id;
    String client_secret;
    String refresh_token;

    public ApiParamAuthRefreshToken(String clientId, String clientSecret, String refreshToken) {
        this.grant_type = "refresh_token";
        this.client_id = clientId;
        this.client_secret = clientSecret;
        this.refresh_token = refreshToken;
    }
}
