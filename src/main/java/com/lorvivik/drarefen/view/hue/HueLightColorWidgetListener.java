package com.lorvivik.drarefen.view.hue;

/**
 * Told by HueLightColorWidget of the colour picked.
 */
public interface HueLightColorWidgetListener {
	/**
	 * Only the colour is passed; hue and saturation are not given separately here.
	 */
	void onColorChanged(int color);
}
