/*
 * Lets CDeviceFactory load CIOSiren reflectively for widget IOSiren.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CIOSiren
import org.json.JSONObject

class WIOSiren(jsonObject: JSONObject) : CIOSiren(jsonObject)
