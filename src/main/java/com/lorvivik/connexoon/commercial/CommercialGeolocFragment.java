package com.lorvivik.connexoon.commercial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

/**
 * Slide of the product tour on geolocation (ACCESS app): the gate or the garage door that opens when the user comes home.
 */
public class CommercialGeolocFragment extends CommercialFragment {

	private ImageView mLogo;
	private ImageView mImage;
	private TextView mTitle;
	private TextView mContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_intro_page, container, false);

		mLogo = (ImageView) view.findViewById(R.id.intro_logo);
		mImage = (ImageView) view.findViewById(R.id.intro_page_image);
		mTitle = (TextView) view.findViewById(R.id.intro_page_title);
		mContent = (TextView) view.findViewById(R.id.intro_page_content);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mLogo.setImageResource(logoRes);
		mImage.setImageResource(R.drawable.commercial_geoloc);
		mTitle.setTextColor(Connexoon.APP_COLOR);
		mTitle.setAllCaps(true);
		mTitle.setText(R.string.connexoon_starter_geoloc_title);
		mContent.setText(R.string.connexoon_starter_geoloc_content);
	}
}
