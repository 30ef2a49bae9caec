/*
 * Reads and sets the blade orientation of a pergola. Both readers take the SLATE_ORIENTATION state
 * with -1 as the default argument, one from the device's current states and one from what an
 * action would set. applySetOrientation wraps one orientation command in a list and applies it at
 * normal priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.SLATE_ORIENTATION;

/**
 * A pergola with orientable blades.
 */
public class BioclimaticPergola extends Device {

    public BioclimaticPergola(JSONObject json) {
        super(json);
    }

    public int getCurrentSlatesOrientation() {
        return getIntStateValue(SLATE_ORIENTATION, -1);
    }

    public int getSlatesOrientationFromAction(Action action) {
        return getIntStateFromAction(action, SLATE_ORIENTATION, -1);
    }

    public String applySetOrientation(int orientation, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForOrientation(orientation)), label, false);
    }
}
