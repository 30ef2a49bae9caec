package com.lorvivik.connexoon.commercial;

import com.lorvivik.connexoon.R;

/**
 * Slide of the product tour on the sensors: the house's sun, temperature and contact sensors and what they measure.
 */
public class CommercialSensorFragment extends CommercialPageFragment {

	public CommercialSensorFragment() {
		super(R.drawable.commercial_light_sensor, R.string.connexoon_starter_sensor_title, R.string.connexoon_starter_sensor_content);
	}
}
