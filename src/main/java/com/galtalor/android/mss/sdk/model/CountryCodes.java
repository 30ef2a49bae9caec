/*
 * Country and emergency-number constants: the UK country code, three emergency numbers marked for
 * lint by EmergencyNumber, and a fixed list of country codes.
 */
package com.galtalor.android.mss.sdk.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

public class CountryCodes {
    public static final String COUNTRY_UK = "GB";
    public static final String EMERGENCY_EUROPE = "112";
    public static final String EMERGENCY_UK = "999";
    public static final String EMERGENCY_OTHER = "911";

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws. "BE" appears twice, which
     * contains checks ignore but size counts.
     */
    public static final List<String> EUROPEAN_COUNTRIES = Arrays.asList("AL", "DE", "GR", "AD", "AT", "BE", "BE", "BA", "BG", "HR", "DK", "SK", "SI", "ES", "EE", "FI", "FR",
            "GE", "GI", "GG", "HU", "IM", "FO", "IE", "IS", "IT", "JE", "LV", "LI", "LT", "LU", "MK", "MT", "MD", "ME", "MC", "NO", "NL", "PL", "PT", "GB", "CH", "CZ", "RO",
            "RU", "SM", "RS", "SJ", "UA", "VA", "CY", "SE");

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({EMERGENCY_EUROPE, EMERGENCY_UK, EMERGENCY_OTHER})
    public @interface EmergencyNumber {
    }
}
