/*
 * Shows one protection or feature frame page; a FramesType sets its kind, and a flag marks it as
 * the last page. The type and the flag are saved in the instance state and restored in
 * onActivityCreated when the fragment is re-created without them. That method then fills the
 * title, the text and the frame images by type, and some of these also vary with
 * Connexoon.APP_TYPE. onResume shows the OK control on the last page.
 */
package com.lorvivik.connexoon.commercial;

import android.os.Bundle;
import android.view.View;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

public class CommercialFramesFragment extends CommercialPilotageFragment {

	/**
	 * The constructor turns a null type into UNKNOWN, which reaches the switch's default case and
	 * leaves every id at -1.
	 */
	public enum FramesType {SUN, THERMIC, WINDOW, TIME, MUSIC, UNKNOWN};

	private FramesType mType;
	private boolean isLast = false;
	private static final String STATE_TYPE = "frames_type";
	private static final String STATE_IS_LAST = "frames_is_last";
	
	/**
	 * The no-argument constructor leaves mType null. If the system re-creates this fragment that
	 * way, onActivityCreated restores mType and isLast from the saved state.
	 */
	public CommercialFramesFragment() {
	}

	public CommercialFramesFragment(FramesType type, boolean isLast) {
		this.mType = type;
		this.isLast = isLast;
		if (mType == null){
			mType = FramesType.UNKNOWN;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not only the first.
		if (isLast)
			showOk();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored by enum name, so THERMIC is saved as "THERMIC" and read back through
		// FramesType.valueOf.
		if (mType != null)
			outState.putString(STATE_TYPE, mType.name());
		outState.putBoolean(STATE_IS_LAST, isLast);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Restoring only when mType is null keeps a type given to the constructor; it must happen
		// before the switch below, which would throw on a null mType.
		if (mType == null && savedInstanceState != null && savedInstanceState.containsKey(STATE_TYPE)) {
			mType = FramesType.valueOf(savedInstanceState.getString(STATE_TYPE));
			isLast = savedInstanceState.getBoolean(STATE_IS_LAST, false);
		}
		// Set before the superclass call, so that call already sees the new value.
		shouldInit = false;
		super.onActivityCreated(savedInstanceState);

		showToggleLayout(false);

		showFrameLayout(true);

		mLogo.setImageResource(logoRes);

		mTitle.setTextColor(Connexoon.APP_COLOR);
		mTitle.setAllCaps(true);


		// Frame pages hide the pilot view that the shared layout provides.
		mPilot.setVisibility(View.GONE);


		int title = -1;
		int content = -1;
		int frameBackground = -1;
		int frameSensor = -1;
		int sensorImage = -1;

		switch (mType) {
		case SUN :
			title = R.string.connexoon_protection_sun;
			frameBackground = R.drawable.sl_icon_protection_sun_default;
			sensorImage = R.drawable.commercial_light_sensor;
			mSensorLayout.setVisibility(View.VISIBLE);
			// Any app type other than TERRACE, including ACCESS, gets the window drawables and
			// text.
			if (Connexoon.APP_TYPE==Connexoon.Type.TERRACE){
				frameSensor = R.drawable.sl_icon_proctection_comfort_terrace;
				content = R.string.connexoon_terrace_starter_page9_content;
			}
			else {
				frameSensor = R.drawable.sl_icon_proctection_comfort_window;
				content = R.string.connexoon_window_starter_page9_content;
			}
			break;
		case THERMIC :
			title = R.string.connexoon_protection_thermic;
			frameBackground = R.drawable.sl_icon_protection_temperature_default;
			mSensorLayout.setVisibility(View.VISIBLE);
			sensorImage = R.drawable.commercial_temperature_sensor;
			if (Connexoon.APP_TYPE==Connexoon.Type.TERRACE){
				frameSensor = R.drawable.sl_icon_protection_temperature_terrace;
				content = R.string.connexoon_terrace_starter_page10_content;
			}
			else {
				frameSensor = R.drawable.sl_icon_protection_temperature_window;
				content = R.string.connexoon_window_starter_page10_content;
			}
			break;
		case WINDOW :
			// For other app types this case sets nothing, so all ids stay -1.
			if (Connexoon.APP_TYPE==Connexoon.Type.WINDOW){
				title = R.string.connexoon_protection_contact;
				frameBackground = R.drawable.sl_icon_protection_contact_default;
				frameSensor = R.drawable.sl_icon_protection_contact;
				sensorImage = R.drawable.commercial_icon_contact_sensor;
				mSensorLayout.setVisibility(View.VISIBLE);
				content = R.string.connexoon_window_starter_page11_content;
			}
			break;
		case TIME :
			title = R.string.connexoon_protection_time;
			frameBackground = R.drawable.sl_icon_protection_time_default;
			frameSensor = R.drawable.sl_icon_proctection_time;
			content = R.string.connexoon_window_starter_page8_content;
			break;
		case MUSIC :
			title = R.string.connexoon_music_title;
			frameBackground = R.drawable.sl_icon_player_default;
			frameSensor = R.drawable.sl_icon_media_player;
			content = R.string.connexoon_terrace_starter_page8_content;
			break;
		default:	
			break;
		}

		mContent.setText(content);
		mTitle.setText(title);
		// Each image changes only when a drawable was chosen; otherwise the view keeps what it
		// already shows.
		if (frameBackground != -1)
			mFrameBg.setImageResource(frameBackground);
		if (frameSensor != -1)
			mFrameSensor.setImageResource(frameSensor);
		if (sensorImage != -1)		
			mSensorImage.setImageResource(sensorImage);
	}



}
