/*
 * Parameter object holding the Wi-Fi SSID and password strings, both stored as given.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamGenerateQrCode {
    String wifi_s_s_i_d;
    String wifi_password;

    public ApiParamGenerateQrCode(String wifi_s_s_i_d, String wifi_password) {
        this.wifi_s_s_i_d = wifi_s_s_i_d;
        this.wifi_password = wifi_password;
    }
}
