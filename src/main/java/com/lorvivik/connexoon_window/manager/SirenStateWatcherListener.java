/*
 * Callback receiving the siren ON/OFF result and the contact sensors tied to ringing sirens.
 */
package com.lorvivik.connexoon_window.manager;

import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.ContactSensor;

import java.util.List;

public interface SirenStateWatcherListener {

    public void onSirenRinging(EPOSDevicesStates.OnOffState state, List<ContactSensor> ringingSensors);
	
}
