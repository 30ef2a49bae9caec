/*
 * Device type that reports itself not mounted whenever its status mountedAt value is null or
 * empty, as tested by TextUtils.isEmpty.
 */
package com.galtalor.android.mss.sdk.model;

import android.text.TextUtils;

public class GaltalorSirenOutdoor extends GaltalorDevice {

    public static final String DEFINITION_ID = "mss_outdoor_siren";

    public GaltalorSirenOutdoor() {
    }

    @Override
    public boolean isNotMounted() {
        return TextUtils.isEmpty(getStatus().getMountedAt());
    }

}
