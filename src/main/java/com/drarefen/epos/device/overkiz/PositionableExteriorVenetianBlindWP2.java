package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.CLOSURE;
import static com.drarefen.epos.device.DeviceCommandUtils.SLATE_ORIENTATION;

/**
 * An exterior venetian blind with a memorized ("my") position and orientation.
 */
public class PositionableExteriorVenetianBlindWP2 extends Device {

    public PositionableExteriorVenetianBlindWP2(JSONObject json) {
        super(json);
    }

    public int getCurrentClosurePosition() {
        return getIntStateValue(CLOSURE, -1);
    }

    public int getClosurePositionFromAction(Action action) {
        return getIntStateFromAction(action, CLOSURE, -1);
    }

    public int getCurrentSlatesOrientation() {
        return getIntStateValue(SLATE_ORIENTATION, -1);
    }

    public int getSlatesOrientationFromAction(Action action) {
        return getIntStateFromAction(action, SLATE_ORIENTATION, -1);
    }

    public int getCurrentMemorized1Position() {
        return getIntStateValue(MEMORIZED_1_POSITION, -1);
    }

    public int getCurrentMemorized2Position() {
        return getIntStateValue(MEMORIZED_2_POSITION, -1);
    }

    public String setMyPosition(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getNamedCommand("my")), label, false);
    }
}
