package com.lorvivik.connexoon.device.interfaces;

import com.drarefen.epos.models.DeviceStateHistoryValue;

/**
 * A sensor whose history is a list of states (open, closed...) rather than measures.
 */
public interface ISensorWithStates {

    String getCurrentState();

    /**
     * The state whose history SensorListDialog fetches.
     */
    String getStateName();

    String getLabelForCurrentState();

    /**
     * The localised text of one history entry.
     */
    String getStringLocale(DeviceStateHistoryValue value);
}
