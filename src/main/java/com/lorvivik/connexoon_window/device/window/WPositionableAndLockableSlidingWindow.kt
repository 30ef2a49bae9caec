/*
 * Its name and JSONObject constructor let CDeviceFactory build it for widget
 * PositionableAndLockableSlidingWindow.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableAndLockableSlidingWindow
import org.json.JSONObject

class WPositionableAndLockableSlidingWindow(jsonObject: JSONObject) :
    CPositionableAndLockableSlidingWindow(jsonObject)
