/*
 * Fills an intro page with a device picture, a title and body text that depend on the app type.
 * onCreateView inflates the layout and keeps its four views. onActivityCreated runs after that,
 * picks resource ids by Connexoon.APP_TYPE, and writes them into those views together with the
 * inherited logoRes and the app colour.
 */
package com.lorvivik.connexoon.commercial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

public class CommercialAmbianceFragment extends CommercialFragment {

	private ImageView mLogo;
	private ImageView mDevice;
	private TextView mTitle;
	private TextView mContent;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_intro_ambiance, container, false);

		mLogo = (ImageView) view.findViewById(R.id.intro_logo);
		mDevice = (ImageView) view.findViewById(R.id.intro_ambiance_device);
		mTitle = (TextView) view.findViewById(R.id.intro_ambiance_title);
		mContent = (TextView) view.findViewById(R.id.intro_ambiance_content);

		return view;
	}

	@SuppressWarnings("fallthrough")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// -1 marks an id the switch did not choose; only the title is checked for it before use.
		int image = -1;
		int title = -1;
		int content = -1;

		switch (Connexoon.APP_TYPE) {

		//TERRACE
		case TERRACE:
			image = R.drawable.commercial_terrace_ambiance_detail;
			title = R.string.tahoma_view_agenda_agenda_js_dayedit_tabs_scenarios;
			content = R.string.connexoon_terrace_starter_page5_content;
		break;
		// ACCESS sets no title, so the title view keeps the text from the layout.
		case ACCESS :
			image = R.drawable.commercial_access_ambiance_detail;
			content = R.string.connexoon_access_starter_page5_content;
			break;		
		case WINDOW :
			title = R.string.connexoon_window_starter_page6_title;
			image = R.drawable.commercial_window_ambiance_detail;
			content = R.string.connexoon_window_starter_page6_content;
		break;
		default:	
		break;
		}

		// logoRes comes from the superclass; this class only reads it.
		mLogo.setImageResource(logoRes);
		mDevice.setImageResource(image);
		
		// The title takes the app colour and is shown in capitals, whichever text it ends up with.
		mTitle.setTextColor(Connexoon.APP_COLOR);
		mTitle.setAllCaps(true);

		if (title != -1)
			mTitle.setText(title);

		mContent.setText(content);
	}
}
