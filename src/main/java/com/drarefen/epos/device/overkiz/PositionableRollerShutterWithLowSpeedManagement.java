/*
 * A roller shutter that can be sent to a position at normal or low speed; its speed setting is
 * read from current state or from an action as the "lowspeed" value of the linear speed state.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.LINEAR_SPEED;

/**
 * A roller shutter that can move at low (discrete) speed.
 */
public class PositionableRollerShutterWithLowSpeedManagement extends AbstractPositionableDevice {

    public PositionableRollerShutterWithLowSpeedManagement(JSONObject json) {
        super(json);
    }

    /** Whether the shutter is set to move at low speed (core:LinearSpeedState). */
    public boolean isDiscrete() {
        // The literal comes first, so a missing state (null) gives false.
        return "lowspeed".equals(getStateValue(LINEAR_SPEED));
    }

    public boolean isDiscreteFromAction(Action action) {
        return "lowspeed".equals(getStateValueFromAction(action, LINEAR_SPEED));
    }

    /**
     * With lowSpeed true the command carries both closure position and linear speed; otherwise it
     * is the plain closure command used by the other positionable devices.
     */
    public String setClosurePosition(int position, boolean lowSpeed, String label) {
        return applyCommands(Collections.singletonList(lowSpeed ? DeviceCommandUtils.getCommandForClosurePositionAndLinearSpeed(position) : DeviceCommandUtils.getCommandForClosureOrOpenClose(position)), label, false);
    }
}
