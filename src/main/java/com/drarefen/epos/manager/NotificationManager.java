/*
 * Tracks the phones subscribed to the account's push notifications for the application and
 * provider set last. Subscribing sends the phone's details with FCM flagged, then on success reads
 * the subscription list again with the same application and provider, stores it and hands a copy
 * to the listener. Deleting a subscription drops matching entries from the stored list only after
 * the server accepts. setApplicationProvider must come before subscribing, as its values are read
 * at that moment.
 */
package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.NotificationManagerListener;
import com.drarefen.epos.models.PushSubscribedDevice;
import com.drarefen.epos.provider.notification.EPNotificationRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

/**
 * The phones subscribed to the push notifications of the account, for one application and push provider
 * (setApplicationProvider). Listeners are called on the main thread.
 */
public class NotificationManager implements EPOSManager {
    public static final String TAG = NotificationManager.class.getSimpleName();

    private static NotificationManager sInstance;

    private String mAppName;
    private String mProvider;
    /**
     * Replaced by a new list on each successful read and on clear, so a list got earlier from
     * getSubscribedDevices is not updated then; delete changes it in place.
     */
    private ArrayList<PushSubscribedDevice> mSubscribedDevices = new ArrayList<>();

    private NotificationManager() {
        EPOSAgent.registerManager(this);
    }

    public static synchronized NotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationManager();
        }
        return sInstance;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
        // The application and provider are kept across clear.
        mSubscribedDevices = new ArrayList<>();
    }

    /** A new id for this phone (the app keeps it). */
    public String getUniqueDeviceId() {
        // Each call returns a new random UUID, so the same phone gets a different id every time
        // unless the caller stores the first one.
        return UUID.randomUUID().toString();
    }

    /** The application and push provider of the next subscriptions, e.g. ("connexoonWindow", "connexoonWindowFCM"). */
    public void setApplicationProvider(String appName, String provider) {
        mAppName = appName;
        mProvider = provider;
    }

    /** The phones subscribed, as last read. */
    public ArrayList<PushSubscribedDevice> getSubscribedDevices() {
        return mSubscribedDevices;
    }

    /** Subscribes this phone to FCM pushes, then reads the subscribed phones again for listener. */
    public void subscribeFcmNotificationForBundleId(String bundleId, String udid, String deviceName, String deviceModel,
                                                    String sysVersion, String fcmToken,
                                                    final NotificationManagerListener listener) {
        // Copied now so that a setApplicationProvider call while the request is in flight does not
        // change which list is read afterwards.
        final String appName = mAppName;
        final String provider = mProvider;
        JSONObject subscription = new JSONObject();
        try {
            subscription.put("bundleId", bundleId).put("udid", udid).put("name", deviceName).put("model", deviceModel)
                    .put("osVersion", sysVersion).put("token", fcmToken).put("fcmDevice", true);
        } catch (JSONException e) {
            // On a JSON error no request is sent and the listener gets the exception text instead.
            listener.onSubscribedDevicesError(e.toString());
            return;
        }
        RequestKt.request(EPNotificationRequest.subscribe(appName, provider, subscription), answer -> {
            getSubscribedDevicesForBundleId(appName, provider, listener);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            if (listener != null) {
                listener.onSubscribedDevicesError(epError.getDescription());
            }
            return Unit.INSTANCE;
        });
    }

    /** Reads the phones subscribed for appName and provider; listener (may be null) gets them. */
    public void getSubscribedDevicesForBundleId(String appName, String provider,
                                                final NotificationManagerListener listener) {
        RequestKt.<List<PushSubscribedDevice>>request(EPNotificationRequest.getPushSubscriptions(appName, provider),
                devices -> {
                    mSubscribedDevices = new ArrayList<>(devices);
                    if (listener != null) {
                        // The listener gets its own copy, so changing it does not alter the stored
                        // list.
                        listener.onSubscribedDevicesEvent(new ArrayList<>(devices));
                    }
                    return Unit.INSTANCE;
                }, (error, epError) -> {
                    if (listener != null) {
                        listener.onSubscribedDevicesError(epError.getDescription());
                    }
                    return Unit.INSTANCE;
                });
    }

    /** Ends the subscription oid. */
    public void deleteSubscribedDevice(final String oid) {
        RequestKt.request(EPNotificationRequest.deletePushSubscription(oid), answer -> {
            // Iterates over a copy because entries are removed from the list being read; every
            // entry with that oid is removed, not only the first.
            for (PushSubscribedDevice device : new ArrayList<>(mSubscribedDevices)) {
                if (oid.equals(device.getOId())) {
                    mSubscribedDevices.remove(device);
                }
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            // On failure the stored list is left unchanged and the error only goes to the log.
            EPOSAgent.getLogger().e(TAG, "subscription " + oid + " not deleted: " + epError);
            return Unit.INSTANCE;
        });
    }
}
