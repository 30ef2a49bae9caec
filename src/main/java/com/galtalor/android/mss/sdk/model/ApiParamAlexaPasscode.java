/*
 * Parameter object carrying a single passcode string, set at construction.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamAlexaPasscode {
    String passcode;

    public ApiParamAlexaPasscode(String passcode) {
        this.passcode = passcode;
    }
}
