/*
 * Adds a pedestrian opening to a sliding gate whose other behaviour comes from
 * AbstractGateWithPedestrianPosition.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.PortalStates;
import java.util.Collections;

import org.json.JSONObject;

/**
 * A sliding gate that opens, closes, or opens for a pedestrian.
 */
public class SlidingDiscreteGateWithPedestrianPosition extends AbstractGateWithPedestrianPosition {

    public SlidingDiscreteGateWithPedestrianPosition(JSONObject json) {
        super(json);
    }

    /**
     * Builds the command from PortalStates.PEDESTRIAN and sends it alone at the given priority;
     * this is the same command that PositionableGateWithPedestrianPosition.openPedestrian sends.
     */
    public String setPedestrianPosition(String label, boolean highPriority) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForState(PortalStates.PEDESTRIAN)), label, highPriority);
    }
}
