/*
 * Parameters for an OAuth 2.0 password-grant token request. grant_type is always "password", and
 * the client and user credentials come from the constructor.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamAuthLogin {
    final String grant_type;
    String client_id;
    String client_secret;
    String username;
    String password;

    public ApiParamAuthLogin(String clientId, String clientSecret, String username, String password) {
        this.grant_type = "password";
        this.client_id = clientId;
        this.client_secret = clientSecret;
        this.username = username;
        this.password = password;
    }
}
