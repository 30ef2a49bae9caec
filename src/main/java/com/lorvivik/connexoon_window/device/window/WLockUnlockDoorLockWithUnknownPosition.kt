/*
 * Its name and JSONObject constructor let CDeviceFactory build it for widget
 * LockUnlockDoorLockWithUnknownPosition.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CLockUnlockDoorLockWithUnknownPosition
import org.json.JSONObject

class WLockUnlockDoorLockWithUnknownPosition(jsonObject: JSONObject) :
    CLockUnlockDoorLockWithUnknownPosition(jsonObject)
