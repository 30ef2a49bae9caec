/*
 * Window-app device class that hands its JSON straight to CUnlockDoorLockWithUnknownPosition,
 * adding no members.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CUnlockDoorLockWithUnknownPosition
import org.json.JSONObject

class WUnlockDoorLockWithUnknownPosition(jsonObject: JSONObject) : CUnlockDoorLockWithUnknownPosition(jsonObject)
