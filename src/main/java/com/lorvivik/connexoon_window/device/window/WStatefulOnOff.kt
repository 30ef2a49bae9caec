/*
 * Lets CDeviceFactory load CStatefulOnOff reflectively for widget StatefulOnOff.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CStatefulOnOff
import org.json.JSONObject

class WStatefulOnOff(jsonObject: JSONObject) : CStatefulOnOff(jsonObject)
