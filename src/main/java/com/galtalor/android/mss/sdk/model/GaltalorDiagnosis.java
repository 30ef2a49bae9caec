/*
 * Holds a diagnosis result: a main status to compare with the DIAGNOSIS_* constants, a main
 * message with replacement variables, availability and expiry flags, and an optional list of
 * per-device items. getTranslatedMessage passes the message and its variable map to the string
 * dictionary reached through Galtalor.getData(). Only the expiry flag can be changed after
 * creation, and only from within the package.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.Galtalor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaltalorDiagnosis {

    public static final String DIAGNOSIS_OK = "ok";
    public static final String DIAGNOSIS_DEVICE_OFFLINE = "device-offline";
    public static final String DIAGNOSIS_DEVICE_WARNING = "device-warning";
    public static final String DIAGNOSIS_NOT_AUTHORIZED = "not-authorized";
    /**
     * The value names a master update in progress, not the shorter constant name.
     */
    public static final String DIAGNOSIS_DEVICE_UPDATE = "master-update-in-progress";

    private String main_status = "";
    private String main_message = "";
    private boolean device_diagnosis_available = false;
    private boolean device_diagnosis_expired = false;

    /**
     * Used for message with replacement, like password: {password}
     */
    private Map<String, String> main_message_vars = new HashMap<>();

    /**
     * Defaults to null rather than an empty list, so callers of getItems must check for null
     * before iterating.
     */
    private @Nullable List<GaltalorDiagnosisItem> items = null;

    // ---- METHODS ----------------------------------------------------------

    /**
     * Replacement variables for the main message.
     * @return the replacement map
     */
    public Map<String, String> getMainMessageVars() {
        return main_message_vars;
    }

    /**
     * @return the main message translated through the data dictionary.
     */
    public String getTranslatedMessage() {
        // Hands both main_message and main_message_vars to getStringDictionary, which fills
        // placeholders such as {password} from the map.
        return Galtalor.getData().getStringDictionary(main_message, main_message_vars);
    }

    /**
     * Use {@link GaltalorDiagnosis#DIAGNOSIS_OK}, {@link GaltalorDiagnosis#DIAGNOSIS_DEVICE_OFFLINE} to compare.
     * @return the main status
     */
    public String getMainStatus() {
        return main_status;
    }

    public String getMainMessage() {
        return main_message;
    }

    public @Nullable List<GaltalorDiagnosisItem> getItems() {
        return items;
    }

    public boolean isDeviceDiagnosisAvailable() {
        return device_diagnosis_available;
    }

    public boolean isDeviceDiagnosisExpired() {
        return device_diagnosis_expired;
    }

    /**
     * Package-private, so only code in this package can mark a diagnosis as expired.
     */
    void setDeviceDiagnosisExpired(boolean device_diagnosis_expired) {
        this.device_diagnosis_expired = device_diagnosis_expired;
    }
}
