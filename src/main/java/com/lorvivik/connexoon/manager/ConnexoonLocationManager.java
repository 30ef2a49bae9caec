/*
 * Obtains a one-off device location fix through Google Play services and keeps the account's setup
 * location in step with it. buildGoogleApiClient connects a client, and onConnected then asks for
 * a single high-accuracy fix. onLocationChanged forwards that fix to the one registered listener,
 * copies the setup location into local preferences and marks the fix as received. setLatLong shows
 * the stored coordinates and arms an 8-second timer that reports a null location if no fix
 * arrived. updateLocation sends new coordinates to the account manager, and the account callbacks
 * pass the result on and drop the registration.
 */
package com.lorvivik.connexoon.manager;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.listeners.AccountListener;
import com.drarefen.epos.manager.AccountManager;
import com.drarefen.epos.manager.EPSetupManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.EndUser;
import com.drarefen.epos.models.UserLocation;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.utils.AnimationUtils;

public class ConnexoonLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, AccountListener {

    private static ConnexoonLocationManager sInstance;
    /**
     * Loaded once with the application context when the singleton is built, and shared by both
     * coordinate views.
     */
    private Animation anim_scale = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_ifthen);
    private GoogleApiClient mGoogleApiClient;
    private OnLocationChanged mListener;
    /**
     * Reset to false by each setLatLong call and set true by onLocationChanged; the delayed
     * timeout runnable reads it to decide whether to report a null location.
     */
    private boolean locationUpdated = false;
    /**
     * The no-argument Handler binds to the looper of the thread that first creates the singleton,
     * so that thread must have a Looper; the timeout runs on it.
     */
    private Handler mHandler = new Handler();

    public static ConnexoonLocationManager getInstance() {
        if (sInstance == null) sInstance = new ConnexoonLocationManager();
        return sInstance;
    }

    /**
     * buildGoogleApiClient returns early while a client is connected, so disconnecting first is
     * what forces a fresh client and a new fix request.
     */
    public void disconnectAndBuild() {
        if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) this.mGoogleApiClient.disconnect();
        buildGoogleApiClient();
    }

    public void buildGoogleApiClient() {
        // A client that exists but is not yet connected is replaced by a new one rather than
        // reused.
        if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) return;
        this.mGoogleApiClient = new GoogleApiClient.Builder(Connexoon.CONTEXT)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        this.mGoogleApiClient.connect();
    }

    /**
     * Only one listener is kept; registering again replaces the previous one.
     */
    public void register(OnLocationChanged listener) {
        this.mListener = listener;
    }

    public void unregister() {
        // Also drops the account-manager registration that updateLocation may have left pending.
        this.mListener = null;
        AccountManager.getInstance().unregisterListener(this);
    }

    public void updateLocation(double Latitude, double Longitude) {
        // The current setup location is changed in place when present; otherwise a fresh
        // UserLocation carries the coordinates. Values are stored as strings, e.g. 48.85 becomes
        // "48.85".
        UserLocation location = EPSetupManager.getInstance().getCurrentUserLocation();
        if (location == null) {
            location = new UserLocation();
        }
        location.setLatitude(String.valueOf(Latitude));
        location.setLongitude(String.valueOf(Longitude));
        String gatewayId = null;
        if (GatewayManager.getInstance().getCurrentGateWay() != null)
            gatewayId = GatewayManager.getInstance().getCurrentGateWay().getGateWayId();

        EndUser endUser = AccountManager.getInstance().getEndUser();

        // Registered before the request so the result callbacks reach this object. With no current
        // gateway, no request is sent and the registration stays until unregister or a later
        // account callback.
        AccountManager.getInstance().registerListener(this);

        if (gatewayId != null)
            AccountManager.getInstance().startUpdateSetupLocation(endUser, gatewayId, location);
    }

    /**
     * Returns false without touching the views when there is no stored location. Otherwise it
     * shows the stored coordinates and returns true.
     */
    public boolean setLatLong(TextView txtLatitude, TextView txtLongitude, boolean shouldAnimate) {
        UserLocation location = EPSetupManager.getInstance().getCurrentUserLocation();
        if (location == null) return false;
        txtLatitude.setText(String.valueOf(location.getLatitude()));
        txtLongitude.setText(String.valueOf(location.getLongitude()));
        if (shouldAnimate) {
            txtLatitude.startAnimation(anim_scale);
            txtLongitude.startAnimation(anim_scale);
        }
        // report a null location if no update arrives within 8 seconds
        locationUpdated = false;
        // Every call posts its own timeout and none is cancelled, so calls made within 8 seconds
        // of each other share the one locationUpdated flag.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!locationUpdated) if (mListener != null) {
                    {
                        mListener.locationChanged(null);
                    }
                }
            }
        }, 8000);
        return true;
    }

    /**
     * Unregistering after each result keeps later account events from other operations from
     * reaching this listener.
     */
    @Override
    public void onAccountSuccess(String methodName, String url) {
        if (mListener != null) mListener.accountSuccess(methodName, url);
        AccountManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onAccountError(String methodName, String url, AccountManager.AccountError error, String description, String suggestedSolution) {
        if (mListener != null) mListener.accountError(methodName, url, error);
        AccountManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A client that is not yet connected is asked to connect again. Otherwise one fix is
        // requested: setNumUpdates(1) stops updates after the first result, and the 1000 ms
        // intervals only pace how soon it may arrive.
        if (this.mGoogleApiClient != null && !this.mGoogleApiClient.isConnected()) {
            this.mGoogleApiClient.connect();
        } else {
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(1000);
            mLocationRequest.setNumUpdates(1);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The listener is notified before the flag is set; the flag only has to be true by the
        // time the 8-second timeout runs.
        if (mListener != null) this.mListener.locationChanged(location);
        syncUserLocation();
        locationUpdated = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (mListener != null) this.mListener.locationSuspended();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mListener != null) this.mListener.locationFailed();
    }

    @SuppressWarnings("ConstantConditions")
    public void syncUserLocation() {
        // Skipped while offline. Otherwise it stores the setup manager's current location under
        // the configured user name, not the Location object just received.
        if (EPOSAgent.isOffLine()) return;
        UserLocation districtLocation = EPSetupManager.getInstance().getCurrentUserLocation();
        if (districtLocation != null)
            LocalPreferenceManager.getInstance().setUserLatitudeAndLongitude(ConfigManager.getInstance().getUserName(), districtLocation.getLatitude(), districtLocation.getLongitude());
    }

    /**
     * Implemented by the single registered client, which receives both location results and the
     * outcome of the account update.
     */
    public interface OnLocationChanged {
        void locationChanged(Location location);

        void locationSuspended();

        void locationFailed();

        void accountSuccess(String methodName, String url);

        void accountError(String methodName, String url, AccountManager.AccountError error);
    }
}
