/*
 * Holds the old and new password strings. The constructor takes the old one first, then the new
 * one.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamUpdatePassword {
    String old_password, new_password;

    public ApiParamUpdatePassword(String old_password, String new_password) {
        this.old_password = old_password;
        this.new_password = new_password;
    }
}
