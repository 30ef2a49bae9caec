/*
 * Reports to a single listener whether any siren is ringing outside a test, together with the
 * contact sensors from WindowProtectionHelper. initialize registers with DeviceManager and clear
 * unregisters; between those calls every device state change is handled on the handler's thread.
 * Each change rescans all IOSiren devices of the Siren UI class and reports ON or OFF.
 * triggerSirenWatcher can be called on demand but only ever reports ON.
 */
package com.lorvivik.connexoon_window.manager;

import android.os.Handler;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.device.overkiz.IOSiren;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPOSManager;
import com.drarefen.epos.manager.UiClassManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.uiclass.UiClass;
import com.drarefen.epos.uiclass.overkiz.Siren;
import com.lorvivik.connexoon_window.helper.WindowProtectionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SirenStateWatcher implements EPOSManager, DeviceManagerListener {

	private static SirenStateWatcher sInstance;

	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that first calls
	 * getInstance.
	 */
	private Handler mHandler = new Handler();

	private SirenStateWatcherListener mListener;

	public static SirenStateWatcher getInstance() {
		if (sInstance == null) {
			sInstance = new SirenStateWatcher();
		}
		return sInstance;
	}

	@Override
	public void initialize() {
		DeviceManager.getInstance().registerListener(this);
	}

	@Override
	public void clear() {
		DeviceManager.getInstance().unregisterListener(this);
	}

	public void registerListener(SirenStateWatcherListener listener) {
		// Only one listener is held; a new registration replaces the previous one.
		mListener = listener;
	}

	public void unregisterListener() {
		mListener = null;
	}

	/**
	 * Helper method to check if a device is an IOSiren
	 * 
	 * @param deviceUrl url of the device to look up
	 * @return IOSiren if the device given in parameter is a instance of
	 *         IOSiren, otherwise null
	 */
	private IOSiren isDeviceIOSiren(String deviceUrl) {
		Device d = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
		if (d == null || !(d instanceof IOSiren)) {
			return null;
		}
		return (IOSiren) d;
	}

	public void triggerSirenWatcher() {
		final UiClass siren = UiClassManager.getInstance().getUiClassByName(
				Siren.class.getSimpleName());
		if (siren != null && siren.getDevices() != null) {
			// Iterates over a copy of the siren list, so the loop is unaffected by changes to the
			// UI class's own list.
			List<Device> sirenDevices = new ArrayList<Device>(siren
					.getDevices().size());
			sirenDevices.addAll(siren.getDevices());
			for (Device device : sirenDevices) {
				if (device instanceof IOSiren) {
					IOSiren s = (IOSiren) device;
					if (s.getCurrentSirenState() == EPOSDevicesStates.OnOffState.ON) {
						// Sirens judged to be in a test are skipped rather than ending the search.
						if (isSirenInTest(device)) {
							continue;
						}
						notifyListeners(EPOSDevicesStates.OnOffState.ON, WindowProtectionHelper.getSensorsFromRingingSirens());
						// Stops at the first qualifying siren, so a call sends at most one ON
						// notification; when no siren qualifies, nothing is sent.
						return;
					}
				}
			}
		}
	}

	private boolean isSirenInTest(Device d) {
		List<Action> actions = d.getCurrentExecutedActions();
		if (actions == null) {
			return true;
		}
		IOSiren s = (IOSiren) d;
		for (Action action : actions) {
			// 2 * 60 * 1000 is 120000 ms. A siren counts as really ringing only if one of its
			// executing actions has exactly that duration, and a null action list also counts as a
			// test.
			if (s.getRingingDurationFromAction(action) == 2 * 60 * 1000) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onDeviceStateChanged(String s, List<DeviceState> deviceStates) {
		// The device url and its states are ignored. Each change reruns the check across all
		// sirens on the handler's thread and reports ON or OFF even when nothing changed.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				EPOSDevicesStates.OnOffState value;
				if (isAnySirenRinging()) {
					value = EPOSDevicesStates.OnOffState.ON;
				} else {
					value = EPOSDevicesStates.OnOffState.OFF;
				}
				notifyListeners(value, WindowProtectionHelper.getSensorsFromRingingSirens());
			}
		});
	}

	@Override
	public void onDeviceAttributeChanged(String s,
			List<DeviceAttribute> deviceAttributes) {
	}

	@Override
	public void onDeviceEvent(List<String> deviceUrls) {
	}

	@Override
	public void onDeviceCreated(String s) {
	}

	@Override
	public void onDeviceUpdated(String s) {
	}

	@Override
	public void onDeviceRemoved(String s) {
	}

	private void notifyListeners(final EPOSDevicesStates.OnOffState value, final List<ContactSensor> ringingSensors) {
		if (mListener == null) {
			return;
		}
		mListener.onSirenRinging(value, ringingSensors);
	}

	private boolean isAnySirenRinging() {
		final UiClass ui = UiClassManager.getInstance().getUiClassByName(
				Siren.class.getSimpleName());
		if (ui == null) {
			return false;
		}
		final List<Device> devices = ui.getDevices();
		if (devices == null || devices.size() == 0) {
			return false;
		}
		for (Device device : devices) {
			if (device instanceof IOSiren) {
				if (((IOSiren) device).getCurrentSirenState() == EPOSDevicesStates.OnOffState.ON && !isSirenInTest(device)) {
					return true;
				}
			}
		}
		return false;
	}

}
