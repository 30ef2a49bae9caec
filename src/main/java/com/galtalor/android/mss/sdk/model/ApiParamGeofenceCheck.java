/*
 * User action whose value is check-in when isCheckingIn is true and check-out otherwise, sent
 * along with the location details.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamGeofenceCheck extends ApiParamUserAction {
    ApiParamGeofenceCheckDetails params;

    public ApiParamGeofenceCheck(boolean isCheckingIn, ApiParamGeofenceCheckDetails params) {
        super(isCheckingIn ? ApiParamDeviceAction.CHECK_IN : ApiParamDeviceAction.CHECK_OUT);
        this.params = params;
    }
}
