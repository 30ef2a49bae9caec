/*
 * Holds the parameters of an OAuth authorization-code request and turns them into a query map; the
 * constructor always sets response_type to "code".
 */
package com.galtalor.android.mss.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Query of the OAuth authorization page; response_type is always "code".
 */
public class ApiParamAuthCodeGenerate {
    final String response_type;
    String client_id;
    String scope;
    String redirect_uri;

    public ApiParamAuthCodeGenerate(String clientId, String scope, String redirectUri) {
        this.response_type = "code";
        this.client_id = clientId;
        this.scope = scope;
        this.redirect_uri = redirectUri;
    }

    /**
     * Builds a new HashMap on each call, one entry per field under its wire name; a null argument
     * is stored as a null value.
     */
    public Map<String, String> toQueryMap() {
        Map<String, String> query = new HashMap<>();
        query.put("response_type", response_type);
        query.put("client_id", client_id);
        query.put("scope", scope);
        query.put("redirect_uri", redirect_uri);
        return query;
    }
}
