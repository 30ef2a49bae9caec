/*
 * Holds app-side copies of the all and unread interactive notification lists taken from
 * InteractiveNotificationManager. initialize() loads both lists and turns a null list into an
 * empty one. setComplete then marks a notification complete on the shared manager and moves it
 * from the unread list to the front of the all list. clear() sets both lists to null, so
 * initialize() has to run again before setComplete or the list getters are used.
 */
package com.lorvivik.connexoon.manager;

import com.drarefen.epos.manager.EPOSManager;
import com.drarefen.epos.manager.InteractiveNotificationManager;
import com.drarefen.epos.models.InteractiveNotification;

import java.util.ArrayList;
import java.util.List;

public class LocalInteractiveNotificationManager implements EPOSManager {
	public static final String TAG = LocalInteractiveNotificationManager.class.getSimpleName();
	private static LocalInteractiveNotificationManager sInstance = null;
	
	private List<InteractiveNotification> allNotifications = new ArrayList<>();
	private List<InteractiveNotification> unreadNotifications = new ArrayList<>();
	
	public static LocalInteractiveNotificationManager getInstance() {
		if (sInstance == null) {
			sInstance = new LocalInteractiveNotificationManager();
		}
		
		return sInstance;
	}
	
	@Override
	public void initialize() {
		allNotifications = InteractiveNotificationManager.getInstance().getAllNotifications();
		unreadNotifications = InteractiveNotificationManager.getInstance().getUnreadNotifications();
		
		if (allNotifications == null) {
			allNotifications = new ArrayList<>();
		}
		
		if (unreadNotifications == null) {
			unreadNotifications = new ArrayList<>();
		}
	}
	
	public List<InteractiveNotification> getAllNotifications() {
		// Returns the field itself, so the caller sees later changes made by setComplete.
		return allNotifications;
	}
	
	public List<InteractiveNotification> getUnreadNotifications() {
		return unreadNotifications;
	}
	
	public int getUnreadNotificationsSize() {
		// Returns 0 once clear() has set the list to null.
		return unreadNotifications != null ? unreadNotifications.size() : 0;
	}
	
	public void setComplete(InteractiveNotification notification) {
		if (notification == null) {
			return;
		}
		
		// Acts only when contains() finds the notification in the unread list. remove() then takes
		// out its first match, and the notification is placed at index 0 of the all list.
		if (unreadNotifications.contains(notification)) {
			InteractiveNotificationManager.getInstance().setCompleteNotification(notification);
			unreadNotifications.remove(notification);
			allNotifications.add(0, notification);
		}
	}
	
	@Override
	public void clear() {
		allNotifications = null;
		unreadNotifications = null;
	}
	
}
