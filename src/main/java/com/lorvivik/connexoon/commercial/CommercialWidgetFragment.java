package com.lorvivik.connexoon.commercial;

import com.lorvivik.connexoon.R;

/**
 * Slide of the product tour on the home-screen widget: the app's scenarios from the phone's home screen.
 */
public class CommercialWidgetFragment extends CommercialPageFragment {

	public CommercialWidgetFragment() {
		super(R.drawable.commercial_widget, R.string.connexoon_starter_widget_title, R.string.connexoon_starter_widget_content);
	}
}
