/*
 * Turns the core:ContactState string into a ContactStates value, either from the sensor's current
 * states or from the states an action would produce. Both readings go through
 * ContactStates.fromValue, so they are converted the same way.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.EPOSDevicesStates.ContactStates;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.models.Action;

import org.json.JSONObject;


/**
 * An opening (contact) sensor: core:ContactState.
 */
public class ContactSensor extends Sensor {

    public ContactSensor(JSONObject json) {
        super(json);
    }

    public ContactStates getCurrentContactState() {
        return ContactStates.fromValue(getStateValue("core:ContactState"));
    }

    public ContactStates getContactStateFromAction(Action action) {
        return ContactStates.fromValue(getStateValueFromAction(action, "core:ContactState"));
    }
}
