package com.lorvivik.drarefen.view.hue;

import com.drarefen.epos.device.EPOSDevicesStates;

/**
 * Told by HueLightDetailWidget of every change of the light's setting.
 */
public interface HueLightDetailWidgetListener {
	/**
	 * @param hue           0..360
	 * @param saturation    0..100
	 * @param color         the colour shown
	 * @param temperatureCt colour temperature in K, -1 when none
	 * @param oldValues     true when the widget gives back the values it was opened with (nothing new to keep)
	 * @param mode          colour (HS) or white (CT) light, UNKNOWN with old values
	 * @param intensity     0..100
	 */
	void onHueLightChanged(int hue, int saturation, int color, int temperatureCt, boolean oldValues,
						   EPOSDevicesStates.HueColorState mode, int intensity);
}
