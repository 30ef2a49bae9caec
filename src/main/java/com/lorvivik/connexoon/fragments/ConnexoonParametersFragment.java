/*
 * Shows and edits account settings on one screen: the user name, the stored latitude and
 * longitude, the dawn and dusk times, the build version, and the weather and email alert toggles.
 * onCreateView binds the views, and onActivityCreated wires them up and registers the fragment
 * with ConnexoonLocationManager; onDestroyView unregisters it again. Tapping the locate icon runs
 * a series of checks (GPS, permission, connectivity), shows mProgressDialog and asks the location
 * manager to rebuild its connection. That dialog is closed by whichever callback arrives first:
 * locationChanged, locationFailed or locationSuspended. The email toggle uses a separate progress
 * dialog, mDialog, which is closed after a delay rather than by a callback.
 */
package com.lorvivik.connexoon.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.manager.AccountManager;
import com.drarefen.epos.manager.EPSetupManager;
import com.drarefen.epos.models.UserLocation;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.device.helper.TimelineHelper;
import com.lorvivik.connexoon.helper.DialogHelper;
import com.lorvivik.connexoon.helper.EmailAlertHelper;
import com.lorvivik.connexoon.helper.WeatherHelper;
import com.lorvivik.connexoon.manager.ConnexoonLocationManager;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.manager.PermissionManager;
import com.lorvivik.connexoon.ui.external.togglebutton.ToggleButton;
import com.lorvivik.connexoon.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

public class ConnexoonParametersFragment extends ConnexoonFragment implements
        View.OnClickListener, ConnexoonLocationManager.OnLocationChanged {
    private TextView mLatitude, mLongitude, mDawnTime, mDuskTime, mUserName,
            mVersion;
    private ImageView mLocate;
    private ToggleButton mToggleWeather, mToggleEmail;
    /**
     * Progress dialog for the locate flow; only dismissDialog closes it.
     */
    private Dialog mProgressDialog;
    private LinearLayout mEmailAlertLay;
    /**
     * Progress dialog for the email-alert toggle; only the delayed runnable in
     * dismissProgressAfter closes it.
     */
    private Dialog mDialog;
    private View mSandboxLayout;

    public ConnexoonParametersFragment() {
        super();
    }

    /**
     * Factory hook, so a subclass can supply its own user-name screen.
     */
    protected UserNameFragment getUserNameFragment() {
        return new UserNameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parameter, viewGroup,
                false);
        mLatitude = (TextView) v
                .findViewById(R.id.account_txt_latitude);
        mLongitude = (TextView) v
                .findViewById(R.id.account_txt_longitude);
        mDawnTime = (TextView) v.findViewById(R.id.account_txt_dawntime);
        mDuskTime = (TextView) v.findViewById(R.id.account_txt_dusktime);
        mUserName = (TextView) v.findViewById(R.id.username);
        mLocate = (ImageView) v.findViewById(R.id.locate);
        mVersion = (TextView) v.findViewById(R.id.txt_version);
        mEmailAlertLay = (LinearLayout) v.findViewById(R.id.emaillayout);
        mSandboxLayout = v.findViewById(R.id.gateway_disable_block_view);
        mToggleWeather = (ToggleButton) v.findViewById(R.id.toggle_weather);
        mToggleEmail= (ToggleButton) v.findViewById(R.id.toggle_email);

        View imgbtnBack = v.findViewById(R.id.imgbtn_back);
        imgbtnBack.setOnClickListener(mBackClickListener);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registration with the location manager here is paired with unregister in onDestroyView,
        // so callbacks stop once the view is gone.
        super.onActivityCreated(savedInstanceState);
        setSandBoxLayout(mSandboxLayout);
        syncSandBox();
        // lockMenu here is paired with unlockMenu in onDestroy.
        lockMenu();
        ConnexoonLocationManager.getInstance().register(this);
        mVersion.setText(getStringFromRes(R.string.tahoma_view_account_account_js_info_version) + " : " + Connexoon.getBuild());
        mVersion.setText("Connexoon : " + Connexoon.getBuild());
        setLatLong(false);
        setDawnAndDuskTime();
        mUserName.setOnClickListener(this);

        mLocate.setOnClickListener(this);
        mToggleWeather.setOnClickListener(this);
        mToggleEmail.setOnClickListener(this);

        mToggleWeather.setOffColor(Color.GRAY);
        mToggleEmail.setOffColor(Color.GRAY);

        // The weather-alert preference is initialised before it is read on the next line.
        LocalPreferenceManager.getInstance().initWeatherAlert();

        if(LocalPreferenceManager.getInstance().isWeatherAlertActivated())
            mToggleWeather.setToggleOn();

        // ACCESS builds hide the whole email-alert block, so the email toggle is never set on for
        // them.
        if(Connexoon.APP_TYPE == Connexoon.Type.ACCESS)
            mEmailAlertLay.setVisibility(View.GONE);
        else if(EmailAlertHelper.isEmailAlertActive()) mToggleEmail.setToggleOn();
    }

    @Override
    public void onDestroy() {
        // Releases the menu lock taken in onActivityCreated.
        unlockMenu();
        super.onDestroy();
    }

    /**
     * Asks for confirmation before relocating, and is used only for ACCESS builds. OK repeats the
     * offline check and then starts the same progress-and-rebuild step as the non-ACCESS path in
     * onClick.
     */
    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.connexoon_access_geo_fence_warning_home);
        builder.setPositiveButton(R.string.config_common_js_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No internet
                        if (EPOSAgent.isOffLine())
                            return;
                        mProgressDialog = showProgress(getActivity());
                        mProgressDialog.show();
                        ConnexoonLocationManager.getInstance()
                                .disconnectAndBuild();
                    }
                });
        builder.setNegativeButton(R.string.config_common_js_cancel, null);
        builder.create().show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.username:
                UserNameFragment userNameFragment = getUserNameFragment();
                replaceFragment(userNameFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                break;
            case R.id.locate:
                // Checks run in order and each one returns early: GPS provider enabled, then the
                // fine-location runtime permission on API 23 and up, then connectivity. A failed
                // GPS or permission check shows a dialog, but being offline returns silently.
                final LocationManager manager = (LocationManager) getActivity()
                        .getSystemService(Context.LOCATION_SERVICE);
                if (!manager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    AlertDialog dialog = DialogHelper.getEnableGPSDialog(
                            R.string.connexoon_access_location_service_deny,
                            getActivity());
                    if (dialog != null)
                        dialog.show();
                    return;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !PermissionManager.getInstance().isPermissionPresent(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            AlertDialog dialog = DialogHelper.getEnableLocationDialog(
                                    R.string.connexoon_access_location_service_deny,
                                    getActivity());
                            if (dialog != null)
                                dialog.show();
                            return;
                }

                // No internet
                if (EPOSAgent.isOffLine())
                    return;

                if(Connexoon.APP_TYPE == Connexoon.Type.ACCESS)
                    showInfoDialog();
                else {
                    // The progress dialog stays up until one of the location callbacks calls
                    // dismissDialog.
                    mProgressDialog = showProgress(getActivity());
                    mProgressDialog.show();
                    ConnexoonLocationManager.getInstance().disconnectAndBuild();
                }
                break;
            case R.id.toggle_weather:
                // The toggle is flipped first, so isToggleOn below already reads the new state.
                mToggleWeather.toggle(true);
                if(!mToggleWeather.isToggleOn())
                    WeatherHelper.getInstance().clearIcon();
                LocalPreferenceManager.getInstance().setWeatherAlerts(mToggleWeather.isToggleOn());
                break;
            case R.id.toggle_email:
                List<String> emails = AccountManager.getInstance().getEmails();
                // With no account emails the tap is ignored and the toggle does not flip.
                if(emails == null || emails.size() <= 0)break;
                mToggleEmail.toggle(true);
                mDialog = showProgress(getActivity());
                mDialog.show();
                // The helper returns a time that dismissProgressAfter treats as seconds and
                // doubles.
                int time = EmailAlertHelper.handleActivateAlertEmail(mToggleEmail.isToggleOn());
                dismissProgressAfter(time);
        }
    }

    /**
     * Closes mDialog after sec * 2 seconds; for example, sec = 3 posts the runnable with a 6000 ms
     * delay. Nothing is posted unless the dialog is showing now, and the runnable checks again
     * because the dialog may have been closed in the meantime.
     */
    private void dismissProgressAfter(final int sec){
        if(mDialog != null && mDialog.isShowing())
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mDialog != null && mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                }
            }, sec * 2 * 1000);
    }

    /**
     * The location manager fills the two text views; sync is passed through to it, false on first
     * display and true after accountSuccess. The stored coordinates are then handed to
     * onlatitudeLongitudeChanged. They are strings, so Double.parseDouble throws if either one is
     * null or not numeric.
     */
    private void setLatLong(boolean sync) {
        ConnexoonLocationManager.getInstance().setLatLong(mLatitude,
                mLongitude, sync);
        UserLocation userLocation = EPSetupManager.getInstance()
                .getCurrentUserLocation();
        if (userLocation == null)
            return;
        onlatitudeLongitudeChanged(Double.parseDouble(userLocation.getLatitude()),
                Double.parseDouble(userLocation.getLongitude()));
    }

    /**
     * Empty hook that subclasses override to react to the stored coordinates.
     */
    protected void onlatitudeLongitudeChanged(double latitude, double longitude) {
    }

    /**
     * Each helper array is read as {hour, minute} and applied to today's date, keeping the current
     * seconds. For example, {7, 30} gives 07:30 today, formatted by DateUtils.
     */
    private void setDawnAndDuskTime() {
        int[] dawnHour = TimelineHelper.getDawnTime();
        int[] duskHour = TimelineHelper.getDuskTime();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, dawnHour[0]);
        cal.set(Calendar.MINUTE, dawnHour[1]);
        mDawnTime.setText(DateUtils.getFormattedTime(cal.getTimeInMillis()));
        cal.set(Calendar.HOUR_OF_DAY, duskHour[0]);
        cal.set(Calendar.MINUTE, duskHour[1]);
        mDuskTime.setText(DateUtils.getFormattedTime(cal.getTimeInMillis()));
    }

    @Override
    public void onDestroyView() {
        ConnexoonLocationManager.getInstance().unregister();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void accountSuccess(String methodName, String url) {
        // A successful account call refreshes the coordinates with sync set to true.
        setLatLong(true);
    }

    @Override
    public void accountError(String methodName, String url,
                             AccountManager.AccountError accountError) {
        showLocationFailed();
    }

    @Override
    public void locationChanged(Location location) {
        // A null location skips the update, but the progress dialog is still dismissed below.
        if (location != null) {
            ConnexoonLocationManager.getInstance().updateLocation(
                    location.getLatitude(), location.getLongitude());
            // Dawn and dusk are recomputed after updateLocation, because the times shown follow
            // the new position.
            setDawnAndDuskTime();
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
        // Closes only the locate progress dialog; mDialog is left to dismissProgressAfter.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    private void showLocationFailed() {
        // Uses the app-wide Connexoon.CONTEXT rather than getActivity().
        Toast.makeText(Connexoon.CONTEXT, R.string.connexoon_error_locationfailed,
                Toast.LENGTH_SHORT).show();
    }
}
