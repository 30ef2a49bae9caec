/*
 * Adds hue, saturation and the lamp shape to the dimmer state. Hue and saturation are read as
 * ints, from the current states or from an action. The shape comes from the model id attribute
 * through HueLampType.fromModelId.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.EPOSDevicesStates.HueLampType;
import com.drarefen.epos.models.Action;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.HUE;
import static com.drarefen.epos.device.DeviceCommandUtils.SATURATION;

/**
 * What the hue lights share: hue and saturation, and the kind of lamp.
 */
public abstract class AbstractHueLight extends AbstractDimmer {

    protected AbstractHueLight(JSONObject json) {
        super(json);
    }

    public int getCurrentHue() {
        // The default is 0, so a missing hue reads the same as a hue of 0; saturation works the
        // same way.
        return getIntStateValue(HUE, 0);
    }

    public int getCurrentSaturation() {
        return getIntStateValue(SATURATION, 0);
    }

    public int getHueFromAction(Action action) {
        return getIntStateFromAction(action, HUE, 0);
    }

    public int getSaturationFromAction(Action action) {
        return getIntStateFromAction(action, SATURATION, 0);
    }

    public HueLampType getLampType() {
        // A missing model id gives UNKNOWN, and so does an unrecognised one.
        return HueLampType.fromModelId(getAttributeValue("hue:ModelIdAttribute"));
    }
}
