/*
 * Privacy state parameter. PRIVACY_ON and PRIVACY_OFF are the provided values, but any string is
 * accepted.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamUpdatePrivacy {

    public static final String PRIVACY_ON = "active";
    public static final String PRIVACY_OFF = "inactive";
    String state;

    public ApiParamUpdatePrivacy(String state) {
        this.state = state;
    }

}
