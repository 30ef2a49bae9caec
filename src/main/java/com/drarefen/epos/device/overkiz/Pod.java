package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import java.util.Collections;

import org.json.JSONObject;


/**
 * The box itself as a device: its firmware update.
 */
public class Pod extends Device {

    public Pod(JSONObject json) {
        super(json);
    }

    /** Starts the update of the box; returns the execution id. */
    public String applyUpdate(String label, boolean highPriority) {
        // The update command is named with no parameters. The caller chooses the priority.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getNamedCommand("update")), label, highPriority);
    }
}
