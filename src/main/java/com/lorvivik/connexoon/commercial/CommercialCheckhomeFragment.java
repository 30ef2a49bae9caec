/*
 * Shows a check-home page with two toggles whose labels come from condition-group checks picked by
 * app type. After the superclass sets up the shared views, a first switch on Connexoon.APP_TYPE
 * picks the image, the texts and the starting toggle states. A second switch picks the two SLCheck
 * objects that label the toggles.
 */
package com.lorvivik.connexoon.commercial;

import android.os.Bundle;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.conditionGroups.ConditionGroupConditionHelper;
import com.lorvivik.connexoon.conditionGroups.SLCheck;

public class CommercialCheckhomeFragment extends CommercialPilotageFragment {


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Turns on the toggle area before its titles and states are filled below.
		showToggleLayout(true);

		int image = -1;
		int title = -1;
		int content = -1;
		// The first toggle always starts on; the second starts on only for ACCESS and the default
		// case.
		boolean toggle1 = true;
		boolean toggle2 = false;
		SLCheck check1 = null;
		SLCheck check2 = null;

		switch (Connexoon.APP_TYPE) {
		case ACCESS :
			image = R.drawable.commercial_access_checkhome;
			title = R.string.connexoon_access_starter_page7_title;
			content = R.string.connexoon_access_starter_page7_content;
			toggle2 = true;
			// Of the listed app types, only ACCESS calls showOk here.
			showOk();
			break;
		case TERRACE :
			image = R.drawable.commercial_terrace_checkhome;
			title = R.string.connexoon_terrace_starter_page7_title;
			content = R.string.connexoon_terrace_starter_page7_content;
			break;		
		case WINDOW :
			image = R.drawable.commercial_window_checkhome;
			title = R.string.connexoon_window_starter_page7_title;
			content = R.string.connexoon_window_starter_page7_content;
			break;
		default:	
			toggle2 = true;
		break;
		}

		mLogo.setImageResource(logoRes);

		mDevice.setImageResource(image);

		mTitle.setTextColor(Connexoon.APP_COLOR);
		mTitle.setAllCaps(true);

		mTitle.setText(title);

		mContent.setText(content);

		switch (Connexoon.APP_TYPE) {
		case ACCESS :
			// Each helper is called with null here, and the returned check supplies a label
			// resource and its option labels.
			check1 = ConditionGroupConditionHelper.getSLCheckGarage(null);
			check2 = ConditionGroupConditionHelper.getSLCheckGate(null);
			break;
		case TERRACE :
			check1 = ConditionGroupConditionHelper.getSLCheckAwning(null);
			check2 = ConditionGroupConditionHelper.getSLCheckLight(null);
			break;		
		case WINDOW :

			check1 = ConditionGroupConditionHelper.getSLCheckShutter(null);
			check2 = ConditionGroupConditionHelper.getSLCheckLight(null);
			break;
		default:	
			break;
		}

		mToggle1Title.setText(check1.getLabelRes());
		String[] options = check1.getOptionLabel();
		// Joins the first two option labels, so labels "Open" and "Closed" give "Open/Closed?";
		// the check must have at least two options.
		mToggle1SubTitle.setText(options[0]+"/"+options[1]+"?");

		mToggle2Title.setText(check2.getLabelRes());
		options = check2.getOptionLabel();
		mToggle2SubTitle.setText(options[0]+"/"+options[1]+"?");

		mToggle1.setChecked(toggle1);
		mToggle2.setChecked(toggle2);
	}
}
