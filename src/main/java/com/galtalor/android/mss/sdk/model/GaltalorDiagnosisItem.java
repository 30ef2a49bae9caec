/*
 * Pairs a device id with a problem code, expected to be one of the string constants declared here.
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorDiagnosisItem {

	// ---- FIELDS -----------------------------------------------------------

    public static final String AcFailure = "AC_failure";
    public static final String WeakSignal = "weak_signal";
    public static final String NotInRange = "not_in_range";
    public static final String NotConnected = "not_connected";
    public static final String LowBattery = "low_battery";
    public static final String Jamming = "jamming";
    /**
     * The constant name and its value differ: AutoProtection maps to "assaulted".
     */
    public static final String AutoProtection = "assaulted";

    /**
     * Both fields start null and have no setters here, so either getter can return null.
     */
    @Nullable
    String device_id = null;
    @Nullable
    String problem = null;

    // ---- METHODS ----------------------------------------------------------

    public String getDeviceId() {
        return device_id;
    }

    /**
     * an enum value
     * @return 'AC_failure', 'weak_signal', 'not_in_range', 'not_connected', 'low_battery', 'jamming', 'assaulted'
     */
    public String getProblem() {
        return problem;
    }
}
