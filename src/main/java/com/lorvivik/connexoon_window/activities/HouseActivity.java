/*
 * Home screen of the window app, built on ConnexoonHouseActivity: it supplies HomeFragment and the
 * window logo, sends logout to LoginActivity, and stops sessionExpired from running twice. Push
 * registration fetches the Firebase token and resolves a device UDID, either stored, matched from
 * the server's subscribed devices, or newly generated. It then subscribes that UDID and afterwards
 * either opens ConnexoonSynchroActivity or deletes duplicate subscriptions. It also listens to
 * SirenStateWatcher and keeps one siren dialog in step with the contact sensors that triggered it.
 */
package com.lorvivik.connexoon_window.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.listeners.NotificationManagerListener;
import com.drarefen.epos.manager.NotificationManager;
import com.drarefen.epos.manager.UiClassManager;
import com.drarefen.epos.models.PushSubscribedDevice;
import com.drarefen.epos.uiclass.UiClass;
import com.drarefen.epos.uiclass.overkiz.Siren;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.activities.ConnexoonHouseActivity;
import com.lorvivik.connexoon.activities.ConnexoonSynchroActivity;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.helper.FcmHelper;
import com.lorvivik.connexoon.helper.GeneralHelper;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.connexoon_window.helper.WindowProtectionHelper;
import com.lorvivik.connexoon_window.manager.SirenStateWatcher;
import com.lorvivik.connexoon_window.manager.SirenStateWatcherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connexoon HouseActivity class
 */
public class HouseActivity extends ConnexoonHouseActivity implements SirenStateWatcherListener {
    public static String TAG = HouseActivity.class.getSimpleName();
    private int PLAY_SERVICES_RESOLUTION_REQUEST = 111;
    /**
     * The siren dialog currently built, or null once the OFF state or the stop button has closed
     * it.
     */
    private Dialog mSirenDialog;
    /**
     * Device URLs of the sensors the current dialog was built for. An ON event is compared against
     * them to decide whether a sensor is new.
     */
    private List<String> mSirenWatcherSensors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSplashActivity = SplashActivity.class;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registers before initialize and triggerSirenWatcher, so a state reported by the trigger
        // can reach this activity.
        SirenStateWatcher.getInstance().registerListener(this);
        SirenStateWatcher.getInstance().initialize();
        SirenStateWatcher.getInstance().triggerSirenWatcher();
    }

    @Override
    protected Fragment getHomeFragement() {
        HomeFragment homeFragment = new HomeFragment();

        // The logo lives in the activity layout, and the null check covers layouts without it; the
        // image is set while the fragment is being built.
        ImageView logo = (ImageView) findViewById(R.id.imageViewLogo);
        if (logo != null) {
            logo.setImageResource(R.drawable.icon_window_menu_header);
        }

        return homeFragment;
    }

    @Override
    public void initPushNotification() {
        registerPush();
    }

    @Override
    protected void onLogOut() {
        super.onLogOut();
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void sessionExpired() {
        // The flag is set before super is called, so a second expiry arriving while the first is
        // handled returns at once. This class never resets the flag.
        if (sessionExpiredStarted) {
            return;
        } else {
            sessionExpiredStarted = true;
            Log.d("CAREFUL", "on expired house");
            super.sessionExpired();
        }
    }

    @Override
    protected void onResume() {
        // Registers again on every resume and asks for a fresh state, so a siren that changed
        // while the screen was paused is shown. Both calls run before super.onResume.
        SirenStateWatcher.getInstance().registerListener(this);
        SirenStateWatcher.getInstance().triggerSirenWatcher();
        super.onResume();
    }

    private void registerPush() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // When fetching the token fails, the failure is logged and nothing is
                        // registered; no retry happens here.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get the token and register it
                        String token = task.getResult();
                        // Registration starts before the preference check below. That check only
                        // logs whether a token-sent flag was stored earlier, and this class never
                        // writes that flag.
                        checkIfAlreadyRegisteredAndRegister(token);

                        boolean sentToken = PreferenceManager.getDefaultSharedPreferences(HouseActivity.this)
                                .getBoolean("sentTokenToServerConnexoonWindow", false);
                        if (sentToken) {
                            Log.d(TAG, " success :");
                        } else {
                            Log.d(TAG, " error :");
                        }
                    }
                });
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public Intent getSplashActivityIntent() {
        return new Intent(this, SplashActivity.class);
    }

    @Override
    public void onSirenRinging(EPOSDevicesStates.OnOffState onOffState, List<ContactSensor> currentSensors) {
        // An OFF event with no dialog is ignored. Otherwise the remembered sensors are cleared and
        // the dialog is closed and dropped.
        if (onOffState == EPOSDevicesStates.OnOffState.OFF) {
            if (mSirenDialog == null) return;
            mSirenWatcherSensors.clear();
            mSirenDialog.dismiss();
            mSirenDialog = null;
        } else if (onOffState == EPOSDevicesStates.OnOffState.ON) {
            // Set when any current sensor's URL is not in mSirenWatcherSensors. In that case the
            // old dialog is dismissed and a new one is built below for the full current list.
            boolean isSameSensor = false;
            if (mSirenDialog != null) {
                for (ContactSensor contactSensor : currentSensors) {
                    if (!mSirenWatcherSensors.contains(contactSensor.getDeviceUrl())) {
                        isSameSensor = true;
                        mSirenDialog.dismiss();
                        break;
                    }
                }
                // When every current sensor is already known, the existing dialog is reused and
                // shown again if hidden. For example, remembered [A,B] with current [A] keeps the
                // dialog, while current [A,C] rebuilds it.
                if (!isSameSensor) {
                    if (!mSirenDialog.isShowing()) mSirenDialog.show();
                    return;
                }
            }
            // Reached when there was no dialog or when a new sensor appeared.
            mSirenDialog = WindowProtectionHelper.getSirenWatcherDialog(this, currentSensors, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stops every device of the Siren UI class and closes the dialog.
                    // If that class or its device list is missing, nothing happens and the dialog
                    // stays open.
                    UiClass sirenUiClass = UiClassManager.getInstance().getUiClassByName(Siren.class.getSimpleName());
                    if (sirenUiClass != null && sirenUiClass.getDevices() != null) {
                        WindowProtectionHelper.stopAllSiren(sirenUiClass.getDevices());
                        mSirenDialog.dismiss();
                        mSirenDialog = null;
                    }
                }
            });
            // When the helper returns null, no sensors are recorded and nothing is shown.
            if (mSirenDialog != null) {
                mSirenWatcherSensors.clear();
                for (ContactSensor cs : currentSensors) {
                    mSirenWatcherSensors.add(cs.getDeviceUrl());
                }
                mSirenDialog.show();
            }
        }
    }

    private void sendRegistrationToServer(String token) {

        // The UDID is stored per user name. When none is stored, a new one is taken from
        // NotificationManager and saved, so later registrations reuse it.
        String udid = LocalPreferenceManager.getInstance().getDeviceUDID(ConfigManager.getInstance().getUserName());
        if (TextUtils.isEmpty(udid)) {
            udid = NotificationManager.getInstance().getUniqueDeviceId();
            LocalPreferenceManager.getInstance().setDeviceUDID(udid, ConfigManager.getInstance().getUserName());
        }
        // Sets the same provider names that checkIfAlreadyRegisteredAndRegister uses before it
        // looks up subscriptions.
        NotificationManager.getInstance().setApplicationProvider("connexoonWindow", "connexoonWindowFCM");
        String deviceName = getDeviceName();
        String deviceModel = GeneralHelper.getDeviceModelName();
        // The system version is sent as the API level in text form; for example, 33 becomes "33".
        final String sysVersion = Build.VERSION.SDK_INT + "";

        NotificationManager.getInstance().subscribeFcmNotificationForBundleId(getApplication().getPackageName(), udid,
                deviceName, deviceModel, sysVersion, token, new NotificationManagerListener() {
                    @Override
                    public void onSubscribedDevicesEvent(ArrayList<PushSubscribedDevice> devices) {
                        // Keeps the subscriptions whose id equals this device's stored UDID. More
                        // than one match means this device is subscribed several times.
                        List<PushSubscribedDevice> sameUdidDevices = FcmHelper.getInstance().getSameUuidDevices(LocalPreferenceManager.getInstance().getDeviceUDID(ConfigManager.getInstance().getUserName()), devices);
                        if (sameUdidDevices.size() > 1) {
                            // With at least one FCM device and a non-empty list of affected
                            // triggers from FcmHelper, the user is sent to
                            // ConnexoonSynchroActivity. Otherwise each id FcmHelper lists for
                            // removal is deleted.
                            if (FcmHelper.getInstance().isAtleastOneFcmDevicePresent(sameUdidDevices)
                                    && FcmHelper.getInstance().getTriggersAffected() != null && FcmHelper.getInstance().getTriggersAffected().size() > 0) {
                                startActivity(new Intent(HouseActivity.this, ConnexoonSynchroActivity.class));
                            } else {
                                List<String> idToDeletes = FcmHelper.getInstance().getDeviceIdsToRemove();
                                if (idToDeletes != null) {
                                    for (String id : idToDeletes) {
                                        NotificationManager.getInstance().deleteSubscribedDevice(id);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onSubscribedDevicesError(String s) {

                    }
                });
    }


    private void checkIfAlreadyRegisteredAndRegister(final String token) {
        // Without a user name there is no key for the stored UDID, so nothing is registered.
        if (TextUtils.isEmpty(ConfigManager.getInstance().getUserName())) {
            return;
        }

        // A stored UDID goes straight to registration. Otherwise the server's existing
        // subscriptions are searched for this phone first.
        if (!StringUtils.isEmpty(LocalPreferenceManager.getInstance().getDeviceUDID(ConfigManager.getInstance().getUserName()))) {
            sendRegistrationToServer(token);
        } else {
            NotificationManager.getInstance().setApplicationProvider("connexoonWindow", "connexoonWindowFCM");
            NotificationManager.getInstance().getSubscribedDevicesForBundleId("connexoonWindow", "connexoonWindowFCM", new NotificationManagerListener() {
                @Override
                public void onSubscribedDevicesEvent(ArrayList<PushSubscribedDevice> devices) {
                    if (devices != null && devices.size() > 0) {
                        // A device matches when both its name and model equal this phone's,
                        // ignoring case, and neither is empty.
                        ArrayList<PushSubscribedDevice> matchingDevices = new ArrayList<>(devices.size());

                        String deviceName = getDeviceName();
                        for (PushSubscribedDevice device : devices) {
                            if (!StringUtils.isEmpty(device.getName())
                                    && device.getName().equalsIgnoreCase(deviceName)
                                    && !StringUtils.isEmpty(device.getModel())
                                    && device.getModel().equalsIgnoreCase(GeneralHelper.getDeviceModelName())) {
                                matchingDevices.add(device);
                            }
                        }
                        if (matchingDevices.size() != 0) {
                            // Only the first match's UDID is adopted, so sendRegistrationToServer
                            // reuses that UDID instead of generating a new one.
                            LocalPreferenceManager.getInstance().setDeviceUDID(matchingDevices.get(0).getUdid(), ConfigManager.getInstance().getUserName());
                        }
                    }
                    // Registration runs whether or not a match was found. On the error callback it
                    // does not run at all.
                    sendRegistrationToServer(token);
                }

                @Override
                public void onSubscribedDevicesError(String s) {

                }
            });
        }
    }

    /**
     * Current device name
     *
     * @return device name default android phone if not found
     */
    private String getDeviceName() {
        // Any exception, such as a null default adapter on a device without Bluetooth, yields
        // "android phone". A null name returned without an exception is passed on as null.
        String deviceName = null;
        try {
            final BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            deviceName = myDevice.getName();
        } catch (Exception e) {
            e.printStackTrace();
            deviceName = "android phone";
        }
        return deviceName;
    }
}
