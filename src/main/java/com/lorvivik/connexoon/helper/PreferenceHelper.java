package com.lorvivik.connexoon.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvivik.connexoon.Connexoon;

/**
 * Choices the user made once in the add-device workflow, kept in the app's default preferences.
 */
public class PreferenceHelper {

    /**
     * The stored key. If it is renamed, every user sees the warning again.
     */
    private static final String KEY_ACCESS_DOOR_GARAGE = "accessDoorGarageWarningAccepted";

    /**
     * True once the user has accepted the gate and garage door warning (AddDeviceWarningFragment).
     */
    public static boolean isAccessDoorGaragePreferencePresent() {
        // False until it is set, as on a fresh install.
        return getPreferences().getBoolean(KEY_ACCESS_DOOR_GARAGE, false);
    }

    public static void setAccessDoorGaragePreference() {
        // apply writes to disk later, but the next read already sees true.
        getPreferences().edit().putBoolean(KEY_ACCESS_DOOR_GARAGE, true).apply();
    }

    private static SharedPreferences getPreferences() {
        // Needs Connexoon.CONTEXT to be set before the first call.
        return PreferenceManager.getDefaultSharedPreferences(Connexoon.CONTEXT);
    }
}
