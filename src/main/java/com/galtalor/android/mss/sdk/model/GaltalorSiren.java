package com.galtalor.android.mss.sdk.model;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GaltalorSiren extends GaltalorDevice {

    public static final String DEFINITION_ID = "mss_siren";

    /**
     * SMOKE EXTENDED sound. Corresponds to "smokeExtended"
     */
    public static final String SIREN_EXTENDED_FIRE = "smokeExtended";
    /**
     * 90db sound. Corresponds to "siren1s"
     */
    public static final String SIREN_SOUND_90DB = "siren1s";
    /**
     * Armed / Success sound. Corresponds to "armed"
     */
    public static final String SIREN_SOUND_ARMED = "armed";
    /**
     * Intrusion sound. Corresponds to "intrusion"
     */
    public static final String SIREN_SOUND_INTRUSION = "intrusion";

    /**
     * Ok / GoodSound/ Success sound. Corresponds to "ok"
     */
    static final String SIREN_SOUND_OK = "ok";
    /**
     * Disarmed / Cancel sound. Corresponds to "disarmed"
     */
    public static final String SIREN_SOUND_DISARMED = "disarmed";

    /**
     * SIREN_SOUND_OK is package-private, yet it is still listed, so code in this package can pass
     * it where a SirenSoundType is expected.
     */
    @StringDef({SIREN_SOUND_INTRUSION, SIREN_EXTENDED_FIRE, SIREN_SOUND_ARMED, SIREN_SOUND_DISARMED, SIREN_SOUND_90DB, SIREN_SOUND_OK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SirenSoundType {}

    /**
     * Required no-argument constructor; it sets no fields of its own.
     */
    public GaltalorSiren() {}
}
