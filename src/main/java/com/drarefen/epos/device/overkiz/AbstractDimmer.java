package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.models.Action;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.ON_OFF;
import static com.drarefen.epos.device.DeviceCommandUtils.INTENSITY;

/**
 * What the dimmable lights share: the intensity (and on/off state) they are at, or an action sets.
 */
public abstract class AbstractDimmer extends AbstractOnOffDevice {

    protected AbstractDimmer(JSONObject json) {
        super(json);
    }

    public int getCurrentIntensity() {
        // This is 0 when the device reports no intensity, so off and unreported look alike.
        return getIntStateValue(INTENSITY, 0);
    }

    /** The intensity the action sets; 100 for a plain "on", 0 when it sets none. */
    public int getIntensityFromAction(Action action) {
        String intensity = getStateValueFromAction(action, INTENSITY);
        if (intensity == null) {
            // With no intensity, "on" means full (100), while "off", a missing or unreadable
            // on/off state all give 0.
            return OnOffState.fromValue(getStateValueFromAction(action, ON_OFF)) == OnOffState.ON ? 100 : 0;
        }
        return toInt(intensity, 0);
    }

    public OnOffState getCurrentOnOffState() {
        return OnOffState.fromValue(getStateValue(ON_OFF));
    }
}
