package com.lorvivik.drarefen.view.hue;

/**
 * Told by HueTemperatureColorWidget of the white picked.
 */
public interface HueLightTemperatureWidgetListener {
	/**
	 * @param temperature colour temperature in K
	 * @param color       the colour of that white
	 */
	void onColorTemperatureChanged(int temperature, int color);
}
