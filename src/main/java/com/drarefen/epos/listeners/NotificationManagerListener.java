package com.drarefen.epos.listeners;

import com.drarefen.epos.models.PushSubscribedDevice;

import java.util.ArrayList;

/**
 * The devices subscribed to push notifications (NotificationManager).
 */
public interface NotificationManagerListener {
    void onSubscribedDevicesEvent(ArrayList<PushSubscribedDevice> devices);

    /**
     * Failures come as a plain message string, not as an EPError.
     */
    void onSubscribedDevicesError(String error);
}
