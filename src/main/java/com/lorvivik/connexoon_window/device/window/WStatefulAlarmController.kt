/*
 * Named so CDeviceFactory finds it for widget StatefulAlarmController, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CStatefulAlarmController
import org.json.JSONObject

class WStatefulAlarmController(jsonObject: JSONObject) : CStatefulAlarmController(jsonObject)
