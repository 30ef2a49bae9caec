/*
 * Lets CDeviceFactory load CHueBridge reflectively for widget HueBridge.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CHueBridge
import org.json.JSONObject

class WHueBridge(jsonObject: JSONObject) : CHueBridge(jsonObject)
