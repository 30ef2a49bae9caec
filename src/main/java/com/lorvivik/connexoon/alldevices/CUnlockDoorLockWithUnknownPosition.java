/*
 * Subclass that adds no behaviour of its own; its constructor passes the device JSON structure
 * straight to CLockUnlockDoorLockWithUnknownPosition.
 */
package com.lorvivik.connexoon.alldevices;

import org.json.JSONObject;

public class CUnlockDoorLockWithUnknownPosition extends CLockUnlockDoorLockWithUnknownPosition {

	public CUnlockDoorLockWithUnknownPosition(JSONObject deviceJSONStructure) {
		super(deviceJSONStructure);
	}
}
