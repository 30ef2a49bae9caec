package com.lorvivik.connexoon.commercial;

import com.lorvivik.connexoon.R;

/**
 * Slide of the product tour on geolocation (ACCESS app): the gate or the garage door that opens when the user comes home.
 */
public class CommercialGeolocFragment extends CommercialPageFragment {

	/**
	 * Image, title and text of this slide, in the order CommercialPageFragment takes them.
	 */
	public CommercialGeolocFragment() {
		super(R.drawable.commercial_geoloc, R.string.connexoon_starter_geoloc_title, R.string.connexoon_starter_geoloc_content);
	}
}
