package com.lorvivik.drarefen.view.hue;

/**
 * Told by HueLightPresetsWidget of the preset colour picked.
 */
public interface HueLightPresetsWidgetListener {
	/**
	 * Hue and saturation come together with the colour they give.
	 */
	void onHueAndSaturationChanged(int hue, int saturation, int color);
}
