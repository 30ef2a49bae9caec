package com.lorvivik.drarefen.view.hue;

/**
 * Hue light helpers.
 */
public class HueHelper {

	/**
	 * @return the recipe that sets exactly this intensity (%) and colour temperature (K), as
	 * HueLightDetailWidget.onLightReceiptsSelected sets them, else typeUnknown
	 */
	public static HueReceiptsType isHueRecette(int intensity, int colorTemperature) {
		// The match is exact, so a light at 80% and 6472 K gives typeUnknown. These pairs must
		// stay equal to the values set when a recipe is picked.
		if (intensity == 80 && colorTemperature == 6473) {
			return HueReceiptsType.typeEnergise;
		}
		if (intensity == 94 && colorTemperature == 4034) {
			return HueReceiptsType.typeReading;
		}
		if (intensity == 86 && colorTemperature == 5447) {
			return HueReceiptsType.typeConcentrate;
		}
		if (intensity == 56 && colorTemperature == 2428) {
			return HueReceiptsType.typeRelax;
		}
		return HueReceiptsType.typeUnknown;
	}
}
