/*
 * Parameter object carrying one user_name string, given at construction.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamChangeMail {
    String user_name;

    public ApiParamChangeMail(String user_name) {
        this.user_name = user_name;
    }
}
