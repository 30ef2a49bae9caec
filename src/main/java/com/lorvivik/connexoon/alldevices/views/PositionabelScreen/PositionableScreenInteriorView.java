package com.lorvivik.connexoon.alldevices.views.PositionabelScreen;

import android.content.Context;

/**
 * Closure of an interior blind (the io:VerticalInteriorBlindGenericIOComponent screen).
 */
public class PositionableScreenInteriorView extends PositionableScreenView {

	/**
	 * Behaves as PositionableScreenView; only the type differs.
	 */
	public PositionableScreenInteriorView(Context context) {
		super(context);
	}
}
