/*
 * Parameter object carrying a single alarm type string.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamAlarmStart {
    String type;

    public ApiParamAlarmStart(String type) {
        this.type = type;
    }
}
