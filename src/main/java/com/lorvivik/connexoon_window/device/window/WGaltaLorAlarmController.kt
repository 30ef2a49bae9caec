package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CGaltaLorAlarmController
import org.json.JSONObject

/**
 * Found reflectively from widget "GaltaLorAlarmController"; keep the name and the JSONObject
 * constructor.
 */
class WGaltaLorAlarmController(jsonObject: JSONObject) : CGaltaLorAlarmController(jsonObject)
