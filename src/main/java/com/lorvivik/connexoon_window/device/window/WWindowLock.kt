/*
 * Window-app device class that hands its JSON straight to CWindowLock.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CWindowLock
import org.json.JSONObject

class WWindowLock(jsonObject: JSONObject) : CWindowLock(jsonObject)
