package com.lorvivik.drarefen.view.hue;

/**
 * The light recipes of a Hue white light (intensity and colour temperature pairs), typeUnknown
 * for any other setting.
 */
public enum HueReceiptsType {
	/**
	 * typeUnknown is what HueHelper.isHueRecette returns for any other pair.
	 */
	typeEnergise, typeReading, typeConcentrate, typeRelax, typeUnknown
}
