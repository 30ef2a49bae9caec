package com.lorvivik.connexoon.ambiance;

import com.lorvivik.connexoon.config.Config;
import com.lorvivik.connexoon.config.ConfigManager;

/**
 * The ambiance effects kept on the phone for the ambiance positions (metadata before version 2 kept the protection
 * modes there, not in the action group): read from and removed through the current login's config.
 */
public class AmbianceManager {

    private static AmbianceManager sInstance = null;

    /**
     * The instance is created on the first call and kept from then on.
     */
    public static AmbianceManager getInstance() {
        if (sInstance == null) {
            sInstance = new AmbianceManager();
        }
        return sInstance;
    }

    /**
     * @return the effect stored for the position, or null when none is (or no config is loaded)
     */
    public AmbianceEffect getAmbianceEffectForPosition(int position) {
        Config config = ConfigManager.getInstance().getConfig();
        // Null when no login's config is loaded.
        return config == null ? null : config.getAmbianceEffectForPosition(position);
    }

    /**
     * Removes the effect stored for the position and saves the config.
     */
    public void removeAmbiance(int position) {
        // ConfigManager removes the effect and saves the config.
        ConfigManager.getInstance().removeAmbianceFromMemory(position);
    }
}
