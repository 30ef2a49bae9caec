/*
 * Parameter object holding one security level status string.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamUpdateSecurityLevel {
    String status;

    public ApiParamUpdateSecurityLevel(String status) {
        this.status = status;
    }


}
