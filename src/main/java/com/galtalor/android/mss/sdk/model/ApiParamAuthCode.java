/*
 * Parameters for an OAuth 2.0 authorization-code token request. The grant type is fixed to
 * authorization_code, and the client, scope, redirect and code values come from the constructor.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamAuthCode {
    final String grant_type;
    String client_id;
    String client_secret;
    String scope;
    String redirect_uri;
    String code;

    public ApiParamAuthCode(String clientId, String clientSecret, String scope, String redirectUri, String code) {
        this.grant_type = "authorization_code";
        this.client_id = clientId;
        this.client_secret = clientSecret;
        this.scope = scope;
        this.redirect_uri = redirectUri;
        this.code = code;
    }
}
