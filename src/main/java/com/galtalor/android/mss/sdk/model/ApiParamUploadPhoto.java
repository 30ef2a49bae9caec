/*
 * Carries one string field, base64_raw, set at construction.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamUploadPhoto {
    String base64_raw;

    public ApiParamUploadPhoto(String base64_raw) {
        this.base64_raw = base64_raw;
    }
}
