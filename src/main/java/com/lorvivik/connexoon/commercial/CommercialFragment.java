package com.lorvivik.connexoon.commercial;

import androidx.fragment.app.Fragment;

/**
 * Base of the slides of the product tour (ConnexoonCommercialActivity).
 */
public class CommercialFragment extends Fragment {

	/**
	 * The app's small logo at the top of every slide after the first; CommercialIntroFragment sets it
	 * for the app type.
	 */
	protected static int logoRes = -1;
}
