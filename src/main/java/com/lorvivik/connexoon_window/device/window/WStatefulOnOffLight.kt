/*
 * Lets CDeviceFactory load CStatefulOnOffLight reflectively for widget StatefulOnOffLight.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CStatefulOnOffLight
import org.json.JSONObject

class WStatefulOnOffLight(jsonObject: JSONObject) : CStatefulOnOffLight(jsonObject)
