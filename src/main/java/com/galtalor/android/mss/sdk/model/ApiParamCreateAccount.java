/*
 * Account-creation parameters. pro defaults to false, but the constructor overwrites it with
 * isPro, which may be null.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamCreateAccount {

    String user_name;

    String plain_password;

    String locale;

    Boolean pro = false;

    public ApiParamCreateAccount(String user_name, String plain_password, Boolean isPro, String locale) {
        this.user_name = user_name;
        this.plain_password = plain_password;
        this.locale = locale;
        this.pro = isPro;
    }
}
