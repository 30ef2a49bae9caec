/*
 * Turns controllable type names into alternate display names and icons for the rename screen, and
 * fetches a device's alternates asynchronously. getAlternate registers a one-shot listener with
 * DeviceManager and then requests alternatives for the device URL. When the reply for that URL
 * arrives, the listener drops the device's own controllable and builds an entry for each remaining
 * name through getDeviceForControllable. Names it does not recognise are discarded, and the
 * resulting list goes to the caller's listener.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.CyclicGeneric;
import com.drarefen.epos.listeners.AlternativeControllablesListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CPositionableWindowUno;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.utils.DateUtils;
import com.lorvivik.drarefen.interfaces.IResourceName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper for the renaming device screen.<br>
 * This class centralized all image for device state value and is the fabric for alternative devices/metadata
 */
public class DeviceRenamHelper implements IResourceName {
	
	/**
	 * Callback for getAlternate, which only ever sends its list here and never through its return
	 * value.
	 */
	public interface DeviceRenameHelperListener {
		/**
		 * Called when the alternate device asked has been identified. Send back list of {@link AlternateControllable}
		 * @param alternate the list of alternate
		 */
		void onAlternateControllablesReceived(List<AlternateControllable> alternate);
	}


    /**
     * Returns the alternate devices corresponding to the device.<br>
     * The request makes the method non blocking and result is sent
     * through the listener {@link DeviceRenameHelperListener}<br>
     * @param device : the device which alternative names are requested
     * @param callback Listener to send back the alternative's device
     */
	public static List<AlternateControllable> getAlternate(final Device device, final DeviceRenameHelperListener callback) {
	    // A null device gets an empty list at once, on the caller's thread, and no request is
	    // sent.
	    if (null == device) {
            callback.onAlternateControllablesReceived(Collections.<AlternateControllable> emptyList());
            return null;
        }
        // The listener is registered before the request is sent, so a fast reply cannot arrive
        // while no listener exists.
        DeviceManager.getInstance().registerAlternativeControllablesListener(
                new AlternativeControllablesListener() {
                    @Override
                    public void onAlternativeControllablesReceived(String deviceUrl, List<String> alternativeControllables) {
                        // Replies are matched by URL ignoring case. A reply for another device is
                        // ignored and leaves this listener registered.
                        if (!device.getDeviceUrl().equalsIgnoreCase(deviceUrl)) {
                            return;
                        }

                        List<AlternateControllable> alternates = new ArrayList<>(alternativeControllables.size());
                        AlternateControllable item;
                        for(String controllable : alternativeControllables) {
                            // The device's current type is not offered as an alternative to
                            // itself.
                            if (controllable.equalsIgnoreCase(device.getControllable())) {
                                continue;
                            }

                            // Unrecognised types map to null and are dropped. The list can
                            // therefore be shorter than the reply, or empty.
                            item = getDeviceForControllable(controllable);
                            if (null != item) {
                                alternates.add(item);
                            }
                        }
                        callback.onAlternateControllablesReceived(alternates);

                        // Unregistering after the first matching reply makes each getAlternate
                        // call produce exactly one callback.
                        DeviceManager.getInstance().unregisterAlternativeControllablesListener(this);

                    }
                });
        DeviceManager.getInstance().requestAlternativeControllables(device.getDeviceUrl());
		// The return value is always null.
		return null; // result is sent through listener
	}
	
	/**
	 * Matches the name case-insensitively against a fixed set of controllable types, sets a string
	 * resource and either a ready bitmap or a base image name, and returns null for a null or
	 * empty name.
	 */
	@SuppressWarnings("unused")
	public static AlternateControllable getDeviceForControllable(String controllable) {
		if (TextUtils.isEmpty(controllable)) {
			return null;
		}
		EPOSDevicesStates.PortalStates states = EPOSDevicesStates.PortalStates.UNKNOWN;
		boolean manageUsePortalState = false;
		int swapName = -1;
		Bitmap swapBitmap = null;
		String bitmap = null;
		// Gate opener branches set manageUsePortalState, which later picks the _100 image variant;
		// the other named branches get _50.
		if (controllable.equalsIgnoreCase("io:GateOpenerIOComponent")) {
			swapName = R.string.core_common_js_uiclasses_gate_0;
			manageUsePortalState = true;
			bitmap = "PositionableGateWithPedestrianPosition";
		} else  if (controllable.equalsIgnoreCase("io:SlidingGateOpenerIOComponent")) {
				swapName = R.string.core_common_js_uiclasses_gatesliding_0;
				manageUsePortalState = true;
				bitmap = "PositionableSlidingGateWithPedestrianPosition";
		} else  if (controllable.equalsIgnoreCase("io:SlidingDiscreteGateOpenerIOComponent")) {
				swapName = R.string.core_common_js_uiclasses_gatesliding_0;
				manageUsePortalState = true;
				bitmap = "SlidingDiscreteGateWithPedestrianPosition";
		} else if (controllable.equalsIgnoreCase("io:DiscreteGateOpenerIOComponent")) {
			swapName = R.string.core_common_js_uiclasses_gate_0;
			manageUsePortalState = true;
			bitmap = "DiscreteGateWithPedestrianPosition";
		} else if (controllable.equalsIgnoreCase("io:GarageOpenerIOComponent")) {
			swapName = R.string.core_common_js_uiclasses_garagedoor_0;
			bitmap = "PositionableGarageDoor";
		} else if (controllable.equalsIgnoreCase("io:DiscreteGarageOpenerWithPartialPositionIOComponent")) {
				swapName = R.string.core_common_js_uiclasses_garagedoor_0;
				bitmap = "PositionableGarageDoorWithPartialPosition";
		} else if (controllable.equalsIgnoreCase("io:SlidingDiscreteGarageOpenerWithPartialPositionIOComponent")) {
				swapName = R.string.core_common_js_uiclasses_garagedoorsliding_0;
				bitmap = "PositionableSlidingGarageDoorWithPartialPosition";
		} else if (controllable.equalsIgnoreCase("io:RollingDoorOpenerIOComponent")) {
			swapName = R.string.core_common_js_uiclasses_garagedoor_0;
			bitmap = "PositionableGarageDoor";
		} else if (controllable.equalsIgnoreCase("io:SlidingGarageOpenerIOComponent")) {
				swapName = R.string.core_common_js_uiclasses_garagedoorsliding_0;
				bitmap = "PositionableSlidingGarageDoor";
		} else if (controllable.equalsIgnoreCase("io:LockUnlockDoorLockWithUnknownPositionIOComponent")) {
			swapName = R.string.config_protocol_io_workflow_js_doorlock_lockunlockdoorlock;
			bitmap = "device_state_lockunlockdoorlockwithunknownposition_closed";
			swapBitmap = DeviceImageHelper.getBitmapForResourceName(bitmap);
		} else if (controllable.equalsIgnoreCase("io:UnlockDoorLockWithUnknownPositionIOComponent")) {
			swapName = R.string.config_protocol_io_workflow_js_doorlock_unlockdoorlock;
			bitmap = "device_state_lockunlockdoorlockwithunknownposition_closed";
			swapBitmap = DeviceImageHelper.getBitmapForResourceName(bitmap);
		} else if (controllable.equalsIgnoreCase("io:CyclicStandardReceiverIOComponent")) {
			swapName = R.string.core_common_js_uiclasses_generic_0;
			swapBitmap = DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_cyclicgeneric);
			return null;
		} else if (controllable.equalsIgnoreCase("io:CyclicGarageOpenerIOComponent")) {
			swapName = R.string.core_common_js_uiclasses_garagedoor_0;
			swapBitmap = DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_cyclicgaragedoor);
		} else if (controllable.equalsIgnoreCase("io:CyclicSlidingGarageOpenerIOComponent")) {
			swapName = R.string.core_common_js_uiclasses_garagedoorsliding_0;
			swapBitmap = DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_cyclicslidinggarageopener);
		} else if (controllable.equalsIgnoreCase("io:CyclicSlidingGateOpenerIOComponent")) {
			swapName = R.string.core_common_js_uiclasses_gatesliding_0;
			swapBitmap = DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_cyclicslidinggateopener);
		} else if (controllable.equalsIgnoreCase("io:CyclicSwingingGateOpenerIOComponent")) {
			swapName = R.string.core_common_js_uiclasses_gateswinging_0;
			swapBitmap = DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_cyclicswinginggateopener);
		} 
		
		// For example, io:GarageOpenerIOComponent gives PositionableGarageDoor, which becomes
		// device_state_positionablegaragedoor_50. io:GateOpenerIOComponent instead gives
		// device_state_positionablegatewithpedestrianposition_100.
		if (swapBitmap == null && !TextUtils.isEmpty(bitmap)){
			bitmap = "device_state_" + bitmap.toLowerCase(DateUtils.locale);
			if (manageUsePortalState) {
				bitmap = bitmap + "_100";
			} else {
				bitmap = bitmap + "_50";
			}
			swapBitmap = DeviceImageHelper.getBitmapForResourceName(bitmap);
		}

    	// For an unmatched controllable swapName stays -1; no alternate is offered for it.
    	if (swapName == -1) {
    		return null;
    	}
    	// Uses the int constructor, so the resource id is turned into text here.
    	return new AlternateControllable(controllable, swapName, swapBitmap);
    }
	
	private static List<String> getAlternateControllables(Device device) {
		if (device == null) {
			return null;
		}
		final List<String> controllables = device.getAssociatedControllables();
		if (controllables == null) {
			return null;
		}
		List<String> swapList = new ArrayList<String>(controllables.size());
		for (String controllable : controllables) {
			if (!controllable.equals(device.getControllable())) {
				swapList.add(controllable);
			}
		}
		return swapList;
	}
	
	/**
	 * Returns true for any non-null device that is not a CyclicGeneric, and false for null or for
	 * a CyclicGeneric.
	 */
	public static boolean addCurrentTypeToList(Device device) {
		if(device != null) {
			return !(device instanceof CyclicGeneric);
		} 
		return false;
	}
	
	private static Bitmap getSwapImage(String type, boolean handleUsePortalState, int stateValue, EPOSDevicesStates.PortalStates portalStates){
		String bitmap = "device_state_" + type.toLowerCase(DateUtils.locale);
		if(handleUsePortalState){
			switch (portalStates) {
				case CLOSE:
					bitmap = bitmap + "_100";
					break;
				case OPEN:
					bitmap = bitmap + "_0";
					break;
				case PEDESTRIAN:
					bitmap = bitmap + "_pieton";
					break;
				case UNKNOWN:
					bitmap = bitmap + "_unknown";
					break;
			}
		} else {
			if (stateValue == -1) {
				stateValue = 50;
			}
			bitmap = bitmap + "_" + DeviceStateUtils.getValueForDeviceStateValue(stateValue);
		}
		return DeviceImageHelper.getBitmapForResourceName(bitmap);
	}

    private static AlternateMetaData getSlidinglAlternate() {
        return new AlternateMetaData(CPositionableWindowUno.getMetadataForSlidingType(), "Sliding window", DeviceImageHelper.getBitmap(R.drawable.device_state_positionablewindowuno_sliding));
    }

    private static AlternateMetaData getDefautlAlternate() {
        return new AlternateMetaData(CPositionableWindowUno.getMetadataForDefaultType(), R.string.core_common_js_uiclasses_window_0, DeviceImageHelper.getBitmap(R.drawable.device_state_positionablewindowuno_unknown));
    }

    private static final String CHOICE_1 =  "0°/+90°";
    private static final String CHOICE_2 = "-90°/+90°";

    /**
     * Builds a new array on each call, so a caller can change it without affecting later calls.
     */
    public static String[] getTwoChoiceOptionForEVB() {
        return new String[] { CHOICE_1, CHOICE_2 };
    }

}
