/*
 * Parameter object carrying one user_name string, set at construction.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamSendPassword {
    String user_name;

    public ApiParamSendPassword(String user_name) {
        this.user_name = user_name;
    }
}
