package com.lorvivik.connexoon.alldevices;

import org.json.JSONObject;

/**
 * Window lock (io:WindowLockIOComponent): it locks and unlocks like the io door lock whose
 * position is unknown, and reports core:LockedUnlockedState and core:OpenClosedState the same way.
 */
public class CWindowLock extends CLockUnlockDoorLockWithUnknownPosition {

	/**
	 * All parsing of the device structure is left to the door lock parent; this class adds nothing
	 * of its own.
	 */
	public CWindowLock(JSONObject deviceJSONStructure) {
		super(deviceJSONStructure);
	}
}
