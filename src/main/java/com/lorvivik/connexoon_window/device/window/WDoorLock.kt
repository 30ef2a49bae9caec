/*
 * Lets CDeviceFactory load CDoorLock reflectively for widget DoorLock.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CDoorLock
import org.json.JSONObject

class WDoorLock(jsonObject: JSONObject) : CDoorLock(jsonObject)
