/*
 * A tour slide whose image, title and text a subclass fixes through the constructor. onCreateView
 * inflates the layout and finds its four views. onActivityCreated runs after them and fills those
 * views from the stored resource ids and the shared logo.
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

/**
 * A slide of the product tour laid out as fragment_intro_page: the app's logo, the slide's image, its title (in the
 * app's colour, capitals) and its text.
 */
public abstract class CommercialPageFragment extends CommercialFragment {

	private final int mImageRes;
	private final int mTitleRes;
	private final int mContentRes;

	private ImageView mLogo;
	private ImageView mImage;
	private TextView mTitle;
	private TextView mContent;

	/**
	 * Takes resource ids for the image, title and text; they are used only once the views exist.
	 */
	protected CommercialPageFragment(int imageRes, int titleRes, int contentRes) {
		mImageRes = imageRes;
		mTitleRes = titleRes;
		mContentRes = contentRes;
	}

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

		// logoRes is a static value shared by all slides, so it must be set before this runs.
		mLogo.setImageResource(logoRes);
		mImage.setImageResource(mImageRes);
		mTitle.setTextColor(Connexoon.APP_COLOR);
		mTitle.setAllCaps(true);
		mTitle.setText(mTitleRes);
		mContent.setText(mContentRes);
	}
}
