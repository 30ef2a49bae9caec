/*
 * Device action that also carries an integer duration. The one-argument constructor leaves
 * duration at 0.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamDeviceActionWithDuration extends ApiParamDeviceAction {
    public ApiParamDeviceActionWithDuration(@DeviceAction String action) {
        super(action);
    }

    public ApiParamDeviceActionWithDuration(@DeviceAction String action, int duration) {
        super(action);
        this.action = action;
        this.duration = duration;
    }

    int duration;

    public @interface DeviceDuration {
    }
}
