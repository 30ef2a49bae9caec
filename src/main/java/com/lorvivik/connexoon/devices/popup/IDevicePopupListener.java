package com.lorvivik.connexoon.devices.popup;

/**
 * Told by the popups of DevicePopupHelper what the user chose.
 */
public interface IDevicePopupListener
{
    /**
     * The user cancelled the popup instead of going on with the command.
     */
    void onCancelPressed();
}
