/*
 * Adds to the exterior blind its two memorized positions, read from state, and a command that
 * sends the blind to its "my" position.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import java.util.Collections;

import org.json.JSONObject;

/**
 * An exterior venetian blind with a memorized ("my") position and orientation.
 */
public class PositionableExteriorVenetianBlindWP2 extends PositionableExteriorVenetianBlind {

    public PositionableExteriorVenetianBlindWP2(JSONObject json) {
        super(json);
    }

    /**
     * Each memorized getter falls back to -1 when its state gives no number.
     */
    public int getCurrentMemorized1Position() {
        return getIntStateValue(MEMORIZED_1_POSITION, -1);
    }

    public int getCurrentMemorized2Position() {
        return getIntStateValue(MEMORIZED_2_POSITION, -1);
    }

    /**
     * Sends the single named command "my" at normal priority and returns what applyCommands
     * returns for the label.
     */
    public String setMyPosition(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getNamedCommand("my")), label, false);
    }
}
