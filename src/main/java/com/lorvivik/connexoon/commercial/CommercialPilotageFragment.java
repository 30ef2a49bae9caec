/*
 * Tour slide with a pilot slider. onCreateView inflates the layout and finds every view, including
 * the toggle and frame parts. Unless shouldInit is false, onActivityCreated fills the logo and
 * texts, hides the toggles and frame, and binds the slider to PILOT_IMAGES so that each step shows
 * one picture. Subclasses switch the toggle and frame parts through showToggleLayout and
 * showFrameLayout. showOk reveals the button whose click marks the tour as seen and moves to
 * login.
 */
package com.lorvivik.connexoon.commercial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.ConnexoonCommercialActivity;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;

/**
 * Slide "drive your devices": a device the user moves with the pilot slider. Its layout also holds the
 * two toggles of CommercialCheckhomeFragment and the protection frame of CommercialFramesFragment, and
 * the OK button that ends the tour (showOk) on the last slide.
 */
public class CommercialPilotageFragment extends CommercialFragment implements View.OnClickListener {

	/** The device images the pilot slider steps through, open to closed. */
	private static final int[] PILOT_IMAGES = {
			R.drawable.device_state_positionablerollershutter_0,
			R.drawable.device_state_positionablerollershutter_25,
			R.drawable.device_state_positionablerollershutter_50,
			R.drawable.device_state_positionablerollershutter_75,
			R.drawable.device_state_positionablerollershutter_100};

	/** False for a subclass that fills the slide itself (the frames). */
	protected boolean shouldInit = true;

	/**
	 * Protected so that a subclass can fill these views itself when shouldInit is false.
	 */
	protected ImageView mLogo;
	protected ImageView mDevice;
	protected TextView mTitle;
	protected TextView mContent;
	protected SeekBar mPilot;

	/**
	 * Private, so subclasses show or hide it only through showToggleLayout.
	 */
	private View mToggleLayout;
	protected TextView mToggle1Title;
	protected TextView mToggle1SubTitle;
	protected CompoundButton mToggle1;
	protected TextView mToggle2Title;
	protected TextView mToggle2SubTitle;
	protected CompoundButton mToggle2;

	/**
	 * Private, so subclasses show or hide it only through showFrameLayout.
	 */
	private View mFrameLayout;
	protected ImageView mFrameBg;
	protected ImageView mFrameSensor;
	protected View mSensorLayout;
	protected ImageView mSensorImage;

	private Button mOk;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_intro_pilotage, container, false);

		mLogo = (ImageView) view.findViewById(R.id.intro_logo);
		mDevice = (ImageView) view.findViewById(R.id.intro_pilotage_device);
		mTitle = (TextView) view.findViewById(R.id.intro_pilotage_title);
		mContent = (TextView) view.findViewById(R.id.intro_pilotage_content);
		mPilot = (SeekBar) view.findViewById(R.id.intro_pilotage_pilot);

		mToggleLayout = view.findViewById(R.id.intro_toggle_layout);
		mToggle1Title = (TextView) view.findViewById(R.id.intro_toggle1_title);
		mToggle1SubTitle = (TextView) view.findViewById(R.id.intro_toggle1_subtitle);
		mToggle1 = (CompoundButton) view.findViewById(R.id.intro_toggle1);
		mToggle2Title = (TextView) view.findViewById(R.id.intro_toggle2_title);
		mToggle2SubTitle = (TextView) view.findViewById(R.id.intro_toggle2_subtitle);
		mToggle2 = (CompoundButton) view.findViewById(R.id.intro_toggle2);

		mFrameLayout = view.findViewById(R.id.intro_frame_layout);
		mFrameBg = (ImageView) view.findViewById(R.id.intro_frame_bg);
		mFrameSensor = (ImageView) view.findViewById(R.id.intro_frame_sensor);
		mSensorLayout = view.findViewById(R.id.intro_sensor_layout);
		mSensorImage = (ImageView) view.findViewById(R.id.intro_sensor_image);

		mOk = (Button) view.findViewById(R.id.intro_ok);
		// Every instance listens for clicks, but only a click on intro_ok does anything.
		mOk.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A subclass that fills the slide must set shouldInit to false before this runs, which
		// skips the defaults below.
		if (!shouldInit)
			return;

		mLogo.setImageResource(logoRes);
		mTitle.setTextColor(Connexoon.APP_COLOR);
		mTitle.setAllCaps(true);
		mTitle.setText(R.string.connexoon_starter_pilotage_title);
		mContent.setText(R.string.connexoon_starter_pilotage_content);
		showToggleLayout(false);
		showFrameLayout(false);

		// A max of length - 1 keeps every progress a valid index: five images give 0..4.
		mPilot.setMax(PILOT_IMAGES.length - 1);
		mPilot.setProgress(0);
		// The listener is attached only below, so the first image is set here by hand.
		mDevice.setImageResource(PILOT_IMAGES[0]);
		mPilot.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 2 of 0..4 shows the 50 image.
				mDevice.setImageResource(PILOT_IMAGES[progress]);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * The toggles and the pilot slider take each other's place, and GONE frees the space of the
	 * hidden one.
	 */
	protected void showToggleLayout(boolean show) {
		mToggleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		mPilot.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * The frame replaces the device image and leaves the slider as it is.
	 */
	protected void showFrameLayout(boolean show) {
		mFrameLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		mDevice.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/** This is the tour's last slide: its OK button leads to the login screen. */
	protected void showOk() {
		mOk.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.intro_ok) {
			// The tour is not shown again at the next start.
			LocalPreferenceManager.getInstance().setCommercialFirstFalse();
			// The cast requires the hosting activity to be ConnexoonCommercialActivity, and
			// getActivity returns null once the fragment is detached.
			ConnexoonCommercialActivity activity = (ConnexoonCommercialActivity) getActivity();
			activity.openLoginActivity();
			// The login screen is opened first, and then the tour's activity is ended.
			activity.finishActivity();
		}
	}
}
