/*
 * Shows the welcome page, with a header picture chosen by Connexoon.APP_TYPE and the welcome text
 * in the app colour. onCreateView keeps the logo and welcome views. onActivityCreated sets the
 * picture and also assigns the inherited logoRes for the same type.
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

public class CommercialIntroFragment extends CommercialFragment{

	private ImageView mLogo;
	private TextView mWelcome;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_intro_intro, container, false);

		mLogo = (ImageView) view.findViewById(R.id.intro_logo);
		mWelcome = (TextView) view.findViewById(R.id.intro_welcome);

		return view;
	}

	@SuppressWarnings("fallthrough")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		int image = -1;
		switch (Connexoon.APP_TYPE) {
			
			case WINDOW:
				image = R.drawable.icon_window_connection_header;
				// logoRes is an inherited field that the sibling pages pass to their logo views;
				// here the logo view gets the header image instead.
				logoRes = R.drawable.icon_window_menu_header;
				break;
				
			case TERRACE:
				image = R.drawable.icon_terrace_connection_header;
				logoRes = R.drawable.icon_terrace_menu_header;
				break;
				
			case ACCESS:
				image = R.drawable.icon_access_connection_header;
				logoRes = R.drawable.icon_access_menu_header;
				break;
			
			default:	
				break;
		}
		
		mLogo.setImageResource(image);
		mWelcome.setTextColor(Connexoon.APP_COLOR);
		// Capitals are applied when the text is drawn, so the stored text keeps its own case.
		mWelcome.setAllCaps(true);
	}
}
