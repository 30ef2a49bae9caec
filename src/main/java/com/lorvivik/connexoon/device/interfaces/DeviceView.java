/*
 * Declares a view that builds a device's control for one action and steer type, returns the View
 * to display, and exposes the commands and action-group label it produced to a registered
 * listener.
 */
package com.lorvivik.connexoon.device.interfaces;

import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;

public interface DeviceView
{

    String DEGREE_CELCIUS = "\u2103";
    String DEGREE = "\u00B0";

    void consumeFirstTouch(boolean pConsume);

    void clear();

    View initializeWithAction(Device pDevice, Action pAction, SteerType pSteerType);

    String getLabelActionGroup();

    ArrayList<Command> getCommand();

    void registerDeviceViewListener(IDeviceViewListener listener);
}
