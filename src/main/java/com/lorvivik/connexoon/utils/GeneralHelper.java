package com.lorvivik.connexoon.utils;

import android.view.View;
import android.widget.Button;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;

import java.util.List;

/**
 * Helpers of the home screen.
 */
public class GeneralHelper {

    /**
     * Shows the stop button while a device of the house runs an execution, hides it otherwise.
     */
    public static void checkForActiveExecution(Button stopButton) {
        boolean active = false;
        List<Device> devices = DeviceManager.getInstance().getDevices();
        // A null device list counts as no execution running.
        if (devices != null) {
            for (Device device : devices) {
                if (device.isExecuting()) {
                    active = true;
                    break;
                }
            }
        }
        // INVISIBLE rather than GONE, so the button keeps its space and the layout does not shift.
        stopButton.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }
}
