/*
 * Runs the first-run setup: the user enters a name and home coordinates, typed by hand or filled
 * from a device location fix, and validation stores them and opens the main screen.
 * ConnexoonLocationManager is the shared partner: the fragment registers as its callback, fills
 * the fields from it and pushes coordinates to it, and unregisters in goToNext and onDestroyView.
 * Locate requests and validation show a progress dialog that the location callbacks or goToNext
 * dismiss. The app type decides the button colour, the title, whether a one-time info dialog is
 * shown first, and which notification bundle is queried.
 */
package com.lorvivik.connexoon.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.manager.AccountManager;
import com.drarefen.epos.manager.EPSetupManager;
import com.drarefen.epos.manager.NotificationManager;
import com.drarefen.epos.models.UserLocation;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.ConnexoonHouseActivity;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.helper.DialogHelper;
import com.lorvivik.connexoon.helper.WeatherHelper;
import com.lorvivik.connexoon.manager.ConnexoonLocationManager;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.manager.PermissionManager;
import com.lorvivik.connexoon.migration.TaHomaMigrationManager;
import com.lorvivik.connexoon.utils.TextValidator;
import com.lorvivik.connexoon.widgets.ConnexoonWidgetManager;
import com.lorvivik.drarefen.BoxUpdateManager;

@SuppressLint("DefaultLocale")
public class FirstFragment extends ConnexoonFragment implements View.OnClickListener,
		ConnexoonLocationManager.OnLocationChanged {

	public static final String TAG = FirstFragment.class.getSimpleName();
	private Button validate;
	private EditText userName;
	private EditText mLatitude;
	private EditText mLongitude;
	private ImageView mLocate;
	private Dialog mProgressDialog;
	/**
	 * Both stay -1 until initColorRes finds a known app type, and -1 turns off the styling in
	 * handleButton.
	 */
	private int colorState = -1;
	private int titleRes = -1;
	private TextView txtApp;
	private TextView txtDescription;
	/**
	 * Used only as hints when no stored coordinates can be put into the fields.
	 */
	private static final double DEF_LATITUDE = 46.0579;
	private static final double DEF_LONGITUDE = 6.5735;

	/**
	 * Shared by the validate and locate paths, so the ACCESS info dialog appears once, on
	 * whichever button is tapped first.
	 */
	private boolean mShowDialog = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_first, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		validate = (Button) view.findViewById(R.id.validate);
		userName = (EditText) view.findViewById(R.id.username);
		mLatitude = (EditText) view.findViewById(R.id.first_txt_latitude);
		mLongitude = (EditText) view.findViewById(R.id.first_txt_longitude);
		mLocate = (ImageView) view.findViewById(R.id.locate);
		txtApp = (TextView) view.findViewById(R.id.txt_first_text);
		txtDescription = (TextView) view.findViewById(R.id.txt_first_location_text);
		// Registered as soon as the view exists, so location callbacks can fill the coordinate
		// fields.
		ConnexoonLocationManager.getInstance().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lockMenu();
		initColorRes();
		if (titleRes != -1) {
			txtApp.setText(titleRes);
		}
		txtDescription.setText(getContext().getString(R.string.connexoon_geo_box_info));
		mLatitude.setTextColor(Connexoon.APP_COLOR);
		mLongitude.setTextColor(Connexoon.APP_COLOR);
		// When the location manager cannot fill the coordinate fields, the default hints are shown
		// and the user is logged out; the locate button gets its listener only in the other case.
		if (ConnexoonLocationManager.getInstance().setLatLong(mLatitude, mLongitude, false) == false) {
			mLatitude.setHint(String.valueOf(DEF_LATITUDE));
			mLongitude.setHint(String.valueOf(DEF_LONGITUDE));
			resetAndLogout();
		} else {
			mLocate.setOnClickListener(this);
		}
	}

	private void resetAndLogout() {
		// Blocks the widgets, starts the logout request and resets the weather helper before the
		// splash screen is launched.
		ConnexoonWidgetManager.BLOCK_ALL = true;
		EPOSAgent.getEPOSRequestManagerFactory().getRequestManager().startLogoutRequest();
		WeatherHelper.resetInstance();
		Intent i = ((ConnexoonHouseActivity) getActivity()).getSplashActivityIntent();
		// NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task and removes this
		// activity's back stack; the current activity is also finished.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		initColorRes();
		handleButton();
		validate.setOnClickListener(this);
		// handleButton runs after every edit of the name; the coordinate fields have no watcher,
		// so their edits are picked up on the next name change or resume.
		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				handleButton();
			}
		});
	}

	private void initColorRes() {
		switch (Connexoon.APP_TYPE) {
			case ACCESS:
				colorState = R.drawable.first_round_btn_red;
				titleRes = (R.string.connexoon_first_message1_access);
				break;
			case TERRACE:
				colorState = R.drawable.first_round_btn_green;
				titleRes = (R.string.connexoon_first_message1_terrace);
				break;
			case WINDOW:
				colorState = (R.drawable.first_round_btn_orange);
				titleRes = (R.string.connexoon_first_message1_window);
				break;
			default:
				break;
		}
	}

	private void handleButton() {
		// An unknown app type leaves colorState at -1, and the button keeps whatever background it
		// has.
		if (colorState == -1) {
		} else if (titleRes != -1) {
			// Same check as validation: for example a valid name with latitude "46.05" and an
			// empty longitude fails, so the button turns grey.
			final boolean isValid = TextValidator.isValidString(userName.getText().toString())
					&& !TextUtils.isEmpty(mLatitude.getText()) && !TextUtils.isEmpty(mLongitude.getText());
			if (isValid) {
				validate.setBackgroundResource(colorState);
				txtApp.setText(titleRes);
			} else {
				validate.setBackgroundResource(R.drawable.first_round_btn_grey);
			}
		}
	}

	private boolean isSameValue() {
		UserLocation loc = EPSetupManager.getInstance().getCurrentUserLocation();
		if (loc == null) {
			return true;
		}

		return (!TextUtils.isEmpty(mLatitude.getText()) && !TextUtils.isEmpty(mLongitude.getText())
				&& loc.getLatitude().equals(mLatitude.getText().toString()) && loc.getLongitude().equals(
				mLongitude.getText().toString()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.validate:
				final boolean isValid = TextValidator.isValidString(userName.getText().toString())
						&& !TextUtils.isEmpty(mLatitude.getText()) && !TextUtils.isEmpty(mLongitude.getText());

				if (!isValid) {
					return;
				}
				// For ACCESS the first valid tap only shows the warning and returns, so the user
				// must tap validate again to proceed.
				if (mShowDialog && Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
					showInfoDialog();
					mShowDialog = false;
					return;
				}

				// Non-numeric coordinates are ignored, like an invalid form.
				final double latitude;
				final double longitude;
				try {
					latitude = Double.parseDouble(mLatitude.getText().toString());
					longitude = Double.parseDouble(mLongitude.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}

				// Shown before the work below; goToNext dismisses it at once on the same path.
				mProgressDialog = showProgress(getActivity());
				mProgressDialog.show();

				ConnexoonLocationManager.getInstance().updateLocation(latitude, longitude);
				// Only the TERRACE and WINDOW types query subscribed devices, each with its own
				// pair of bundle ids; ACCESS skips this.
				if (Connexoon.APP_TYPE == Connexoon.Type.TERRACE) {
					NotificationManager.getInstance().getSubscribedDevicesForBundleId("connexoonTerrace",
							"connexoonTerraceFCM", null);
				} else if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW) {
					NotificationManager.getInstance().getSubscribedDevicesForBundleId("connexoonWindow",
							"connexoonWindowFCM", null);
				}
				goToNext();

				break;
			case R.id.locate:
				// Without an enabled GPS provider, the user is offered the GPS settings dialog and
				// no fix is requested.
				final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					AlertDialog alertDialog = DialogHelper.getEnableGPSDialog(
							R.string.connexoon_access_location_service_deny, getActivity());
					if (alertDialog != null) {
						alertDialog.show();
					}
					return;
				}

				// From API 23 location is a runtime permission, so a missing grant shows the
				// location dialog instead of requesting a fix.
				if ((Build.VERSION.SDK_INT >= 23) && !PermissionManager.getInstance().isPermissionPresent(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
					final AlertDialog alertDialog = DialogHelper.getEnableLocationDialog(
							R.string.connexoon_access_location_service_deny, getActivity());
					if (alertDialog != null) {
						alertDialog.show();
					}
					return;
				}

				if (mShowDialog && Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
					showInfoDialog();
					mShowDialog = false;
					return;
				}

				mProgressDialog = showProgress(getActivity());
				mProgressDialog.show();
				// The fix arrives later through locationChanged, locationFailed or
				// locationSuspended, and each of them dismisses this progress dialog.
				ConnexoonLocationManager.getInstance().disconnectAndBuild();
				break;
			default:
				break;
		}
	}

	private void showInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.connexoon_access_geo_fence_warning_home);
		builder.setPositiveButton(R.string.config_common_js_ok, null);
		builder.create().show();
	}

	/**
	 * Go to next fragment
	 */
	public void goToNext() {
		// Dismisses first, so a progress dialog never outlives this call, even when the form turns
		// out to be invalid.
		dismissDialog();
		final String userText = userName.getText().toString();
		final boolean isValid = TextValidator.isValidString(userText) && !TextUtils.isEmpty(mLatitude.getText())
				&& !TextUtils.isEmpty(mLongitude.getText());
		if (isValid) {
			// Unregistering stops later location callbacks from rewriting the fields after the
			// values are committed.
			ConnexoonLocationManager.getInstance().unregister();
			// The name is stored twice, in local preferences and in the config manager.
			LocalPreferenceManager.getInstance().setUserName(userText);

			ConnexoonLocationManager.getInstance().updateLocation(Double.parseDouble(mLatitude.getText().toString()),
					Double.parseDouble(mLongitude.getText().toString()));

			ConfigManager.getInstance().setUserNameAndSaveToMemory(userText);

			// ACCESS skips push setup; a NullPointerException from a detached fragment, where
			// getActivity() returns null, is only logged.
			if (Connexoon.APP_TYPE != Connexoon.Type.ACCESS) {
				try {
					((ConnexoonHouseActivity) getActivity()).initPushNotification();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			unlockMenu();
			openMainFragment();
		}
	}

	@Override
	public void onDestroyView() {
		ConnexoonLocationManager.getInstance().unregister();
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	private void openMainFragment() {
		final ConnexoonHouseActivity a = (ConnexoonHouseActivity) getActivity();
		// The main screen is opened through the host activity; TERRACE and box update builds add
		// their own extra steps.
		a.selectItem(-1, false);
		if (Connexoon.APP_TYPE == Connexoon.Type.TERRACE) {
			a.fromFirstFragment();
		}
		if (Connexoon.BOX_UPDATE) {
			a.checkGatewayUpdate();
		}
		// The migration dialog is offered only when no box update popup is due: either the agent
		// is offline or the popup type is NO_POPUP.
		final boolean isUpdate = !EPOSAgent.isOffLine()
				&& BoxUpdateManager.getInstance().showUpdatePopup() != BoxUpdateManager.UpdatePopup.NO_POPUP;
		if (TaHomaMigrationManager.INSTANCE.supportsMigration() && !isUpdate) {
			TaHomaMigrationManager.INSTANCE.showMigrationDialog(getActivity());
		}
	}

	@Override
	public void accountSuccess(String methodName, String url) {
		// On success the form is committed as it stands and the button colour is refreshed.
		goToNext();
		handleButton();
	}

	@Override
	public void accountError(String methodName, String url, AccountManager.AccountError error) {
		showLocationFailed();
	}

	@Override
	public void locationChanged(Location location) {
		// A null location leaves the fields unchanged, but the progress dialog is still dismissed.
		if (location != null) {
			ConnexoonLocationManager.getInstance().updateLocation(location.getLatitude(), location.getLongitude());
			// The fields get the full String.valueOf(double) text, which is the same text that
			// validation parses later.
			mLongitude.setText(String.valueOf(location.getLongitude()));
			mLatitude.setText(String.valueOf(location.getLatitude()));
		}
		dismissDialog();
	}

	@Override
	public void locationFailed() {
		showLocationFailed();
		dismissDialog();
	}

	@Override
	public void locationSuspended() {
		showLocationFailed();
		dismissDialog();
	}

	private void dismissDialog() {
		// Null until the first validate or locate tap, so early callbacks are safe to call this.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void showLocationFailed() {
		// Uses the application context rather than the activity, so the toast does not depend on
		// getActivity().
		Toast.makeText(Connexoon.CONTEXT, R.string.connexoon_error_locationfailed, Toast.LENGTH_SHORT).show();
	}
}
