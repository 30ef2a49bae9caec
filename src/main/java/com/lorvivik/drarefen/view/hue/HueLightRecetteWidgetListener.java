package com.lorvivik.drarefen.view.hue;

/**
 * Told by HueLightRecetteWidget of the recipe picked.
 */
public interface HueLightRecetteWidgetListener {
	/**
	 * HueHelper.isHueRecette maps a light's setting back to one of these types.
	 */
	void onLightReceiptsSelected(HueReceiptsType type);
}
