/*
 * Pairs a tag support type, passed in as model, with an integer duration.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamTagInstall {
    String tag_support_type;
    int duration;

    public ApiParamTagInstall(String model, int duration) {
        this.tag_support_type = model;
        this.duration = duration;
    }
}
