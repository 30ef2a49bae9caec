/*
 * Risk detector subtype that only adds its fixed definition id constant.
 */
package com.galtalor.android.mss.sdk.model;

public class HkpRiskDetectorPower extends HkpRiskDetector {
    public static final String DEFINITION_ID = "home_secure_risk_detector_power";
}
