/*
 * Parameter object holding the single integer refresh value.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamCameraSnapshot {
    int refresh;

    public ApiParamCameraSnapshot(int refresh) {
        this.refresh = refresh;
    }
}
