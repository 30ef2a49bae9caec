package com.lorvivik.connexoon.device.interfaces;

/**
 * A device switched on for a time: its timer in seconds.
 */
public interface ITimerDevice {

    /**
     * The number of seconds the device stays switched on.
     */
    int getTimer();
}
