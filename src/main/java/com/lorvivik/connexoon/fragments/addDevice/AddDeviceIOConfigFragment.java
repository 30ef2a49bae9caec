/*
 * Runs the discovery step of the add-device workflow. It picks a title, description and blinking
 * image from the inherited device type, starts the matching IO or Hue discovery on the gateway,
 * and waits for a listener callback. Each callback checks visibility and posts a Runnable:
 * successes run after 3000 ms, failures at once, and any Runnable is dropped once isDone is true.
 * A result replaces this screen with the new-devices list, a gate/garage warning or the failure
 * screen, each given mStep + 1. The static isPop flag must be cleared through isPop(false) before
 * setup, or no discovery starts.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarefen.epos.configurator.HueConfigurator;
import com.drarefen.epos.configurator.IOConfigurator;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.HueBridge;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.listeners.IOConfiguratorDiscoverListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.Gateway;
import com.drarefen.epos.uiclass.overkiz.GarageDoor;
import com.drarefen.epos.uiclass.overkiz.Gate;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.helper.PreferenceHelper;
import com.lorvivik.connexoon.utils.AnimationUtils;

import java.util.List;

public class AddDeviceIOConfigFragment extends ConnexoonDeviceNormalFragment implements IOConfiguratorDiscoverListener,
		DeviceManagerListener, HueConfigurator.HueConfiguratorListener {
	public static final String TAG = AddDeviceIOConfigFragment.class.getSimpleName();

	private static final int discoverDrawable = R.drawable.icon_discover_io;
	private static final int discoverDrawableHue = R.drawable.icon_discover_hue;
	private static final int discoverDrawableNoKey = R.drawable.icon_discover_io_no_key;

	private static final int titleActuator = R.string.config_protocol_io_workflow_js_workflowtitle_actuator;
	private static final int titleSensor = R.string.config_protocol_io_workflow_js_workflowtitle_sensor;
	private static final int titleHue = R.string.config_protocol_io_workflow_js_workflowtitle_huebridge;
	private static final int titleHueDevices = R.string.config_protocol_io_workflow_js_workflowtitle_huedevices;

	private static final int messageTwoway = R.string.config_protocol_io_workflow_js_stepdiscover_2way;
	private static final int messageOneway = R.string.config_protocol_io_workflow_js_stepdiscover_1way;
	private static final int messageHueBridge = R.string.config_protocol_philipshue_workflow_js_steps_discover_bridge;
	private static final int messageHue = R.string.config_protocol_philipshue_workflow_js_steps_discover_light;

	/**
	 * Read from the "step" argument when arguments exist, otherwise 4; the button pop counts and
	 * the next screens' steps are derived from it.
	 */
	private int mStep = 4;
	/**
	 * Starts true so callbacks are ignored until a discovery is actually launched; cleared only
	 * after one starts and set back once a result is handled, so only the first result of a run
	 * takes effect.
	 */
	private boolean isDone = true;
	/**
	 * True once a success result has moved on; it switches the cancel button from unwinding the
	 * workflow to the parent behaviour.
	 */
	private boolean isSuccess = false;
	private HueBridge currentBridge = null;
	private int title = -1;
	private int message = -1;
	/**
	 * Bound to the looper of the thread that creates the fragment, so the posted Runnables run
	 * there, in the order posted.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Static, so shared by all instances; onDestroyView resets it to true, so each new display
	 * needs isPop(false) before onActivityCreated, or setup returns early.
	 */
	private static boolean isPop = true;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			mStep = getArguments().getInt("step");
		}
		// Registers this fragment for DeviceManager events; the handlers below take no action on
		// them.
		DeviceManager.getInstance().registerListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	public void isPop(boolean isPop) {
		AddDeviceIOConfigFragment.isPop = isPop;
	}

	/**
	 * Ignores null and any device that is not a HueBridge, keeping the previous value; a stored
	 * bridge switches the Hue path from bridge discovery to light discovery.
	 */
	public void setCurrentHueBridge(Device currentBridge){
		if (currentBridge != null && currentBridge instanceof HueBridge){
			this.currentBridge = (HueBridge) currentBridge;
		}
	}

	@Override
	public void onDestroyView() {
		this.isPop = true;
		// A result still to come, or posted and not yet run, is dropped once the screen is left.
		isDone = true;
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isPop){
			return;
		}
		// The two-way text is the default; only ONE_WAY and HUE replace it, and title stays -1 for
		// any type not listed.
		this.message =  messageTwoway;
		switch (deviceType) {
		case TWO_WAY:
		case NO_WAY:
			this.title = titleActuator;
			break;
		case ONE_WAY:
			this.title = titleActuator;
			this.message = messageOneway;
			break;
		case SENSOR:
			this.title = titleSensor;
			break;
		case HUE:
			if (currentBridge != null) {
				title = titleHueDevices;
				message = messageHue;
			} else {
				title = titleHue;
				message = messageHueBridge;
			}
			break;
		default:
			break;
		}

		setTitle(title);
		setStep(mStep);
		setDescription(this.message);
		hideButtons();

		if (deviceType == ConnexoonAddDeviceFragment.DeviceType.NO_WAY) {
			setImage(discoverDrawable);
		} else if (deviceType == ConnexoonAddDeviceFragment.DeviceType.HUE) {
			if (currentBridge == null) {
				setImage(discoverDrawableHue);
			} else {
				setImage(discoverDrawable);
			}
		} else {
			setImage(discoverDrawable);
		}
		getImageView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));

		Gateway gate = getGateway();
		// With no gateway nothing is started and isDone stays true, so the screen keeps blinking
		// with its buttons hidden and ignores any callback.
		if (gate != null) {
			switch (deviceType) {
			case TWO_WAY:
				IOConfigurator.getInstance().startIODiscover(gate.getGateWayId(), this);
				break;
			case NO_WAY:
				IOConfigurator.getInstance().startIODiscover(gate.getGateWayId(), this);
				break;
			case ONE_WAY:
				IOConfigurator.getInstance().startIODiscoverUsingOneWayRemoteController(gate.getGateWayId(), this);
				break;
			case SENSOR:
				IOConfigurator.getInstance().startIOSensorDiscover(gate.getGateWayId(), this);
				break;
			case HUE:
				if (currentBridge != null) {
					// Light discovery uses the manager's current gateway rather than gate and
					// shows an error toast when there is none; isDone is still cleared below.
					if (GatewayManager.getInstance().getCurrentGateWay() != null) {
						String currentGateWayValue = GatewayManager.getInstance().getCurrentGateWay().getGateWayId();
						HueConfigurator.getInstance().discoverHueDevices(currentGateWayValue, getHueBridgeAddress(), this);
					} else {
						Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
					}
				} else {
					HueConfigurator.getInstance().startHueDiscoverWithListener(gate.getGateWayId(), this);
				}
				break;
			default:
				break;
			}
			isDone = false;
		}
	}

	@Override
	protected void onOkClicked() {
		// Before success, OK unwinds mStep - 1 levels, e.g. 3 for the default step 4, one fewer
		// than cancel.
		if (!this.isSuccess) {
			// popping the right amount
			popAll(mStep - 1);
		}
	}

	@Override
	protected void onCancelClicked() {
		if (!this.isSuccess) {
			// popping the right amount
			popAll(this.mStep);
		} else {
			// user is done with device
			super.onCancelClicked();
		}
	}

	// ///////////////////////////
	// IOConfiguratorDiscoverListener

	@Override
	public void onIODiscoverSuccess(final List<String> deviceUrl) {
		// Visibility is checked when the callback arrives; the delayed Runnable then checks
		// isDone, which onDestroyView sets if the screen is left during the 3000 ms wait.
		if (!this.isVisible()) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "io discover success");
				if (isDone) {
					return;
				}
				isSuccess = true;
				isDone = true;
				ConnexoonAddDeviceFragment.FragmentType type = getFragmentTypeForDeviceType(deviceType);
				ConnexoonFragment fragment = null;

				// The warning screen is shown only when a gate or garage door is among the results
				// and the related preference is not yet stored.
				if (checkIfGateOrGaragePresent(deviceUrl)
						&& !PreferenceHelper.isAccessDoorGaragePreferencePresent()) {
					AddDeviceWarningFragment fragmentWarningAlarm = new AddDeviceWarningFragment();
					fragmentWarningAlarm.setValues(deviceUrl, mStep + 1, type);
					fragment = fragmentWarningAlarm;
				} else {
					NewDevicesFragment fragmentNewDevices = new NewDevicesFragment();
					fragmentNewDevices.init(deviceUrl, mStep + 1, type);
					fragment = fragmentNewDevices;
				}
				replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
			}

			private boolean checkIfGateOrGaragePresent(List<String> deviceUrls) {
				if (deviceUrls == null) {
					return false;
				}
				for (String url : deviceUrls) {
					Device device = DeviceManager.getInstance().getDeviceByUrl(url);
					if (device != null) {
						// Matches either by the UI class object or by its name,
						// case-insensitively; URLs with no known device are skipped, and a null
						// list gives false.
						if (device.getUiClass() instanceof Gate || device.getUiClass() instanceof GarageDoor
								|| device.getUiClassName().equalsIgnoreCase("Gate")
								|| device.getUiClassName().equalsIgnoreCase("GarageDoor")) {
							return true;
						}
					}
				}
				return false;
			}
		}, 3000);
	}

	@Override
	public void onIODiscoverFail(String message) {
		ioDiscoverFailed(message);
	}

	@Override
	public void onIODiscoverServerError(String message) {
		ioDiscoverFailed(message);
	}

	/**
	 * Both failure callbacks land here, so the message text is not shown; the failure screen gets
	 * mStep + 1 and a null URL list, and receives the Hue title only when a bridge is set.
	 */
	private void ioDiscoverFailed(String message) {
		if (!this.isVisible()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "io discover failed");
				if (isDone) {
					return;
				}
				isSuccess = false;
				isDone = true;
				AddDeviceFailed fragment = new AddDeviceFailed();
				fragment.setValues(mStep + 1, deviceType, null);
				if(currentBridge != null){
					fragment.setTitle(title);
				}
				replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
			}
		});
	}

	// ///////////////////////////
	// HueConfiguratorListener

	@Override
	public void onHueConfiguratorSuccess(HueConfigurator hueConfigurator, List<String> hueDevices) {
		if (!this.isVisible()) {
			return;
		}
		// The Hue device list goes to the new-devices screen together with the bridge, so that
		// screen knows which bridge the devices belong to.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "hue success");
				if (isDone) {
					return;
				}
				isSuccess = true;
				isDone = true;
				ConnexoonAddDeviceFragment.FragmentType type = getFragmentTypeForDeviceType(deviceType);

				NewDevicesFragment devicesFragment = new NewDevicesFragment();
				devicesFragment.init(hueDevices, mStep + 1, type);
				devicesFragment.setCurrentHueBridge(currentBridge);
				replaceFragment(devicesFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
			}
		}, 3000);
	}

	@Override
	public void onHueConfiguratorFailed(HueConfigurator hueConfigurator) {
		// As in the other callbacks, a result for a screen no longer shown is dropped.
		if (!this.isVisible()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "hue failed");
				if (isDone) {
					return;
				}
				// A Hue failure also leads to the new-devices screen, with a null list, rather
				// than AddDeviceFailed; isDone is set only after replaceFragment returns.
				isSuccess = false;
				ConnexoonAddDeviceFragment.FragmentType type = getFragmentTypeForDeviceType(deviceType);

				NewDevicesFragment devicesFragment = new NewDevicesFragment();
				devicesFragment.init(null, mStep + 1, type);
				devicesFragment.setCurrentHueBridge(currentBridge);
				replaceFragment(devicesFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
				isDone = true;
			}
		});
	}

	// ///////////////////////////
	// DeviceManagerListener
	@Override
	public void onDeviceCreated(String deviceUrl) {
	}

	@Override
	public void onDeviceUpdated(String deviceUrl) {
	}

	@Override
	public void onDeviceRemoved(String deviceUrl) {
	}

	@Override
	public void onDeviceStateChanged(String deviceUrl, List<DeviceState> states) {
	}

	@Override
	public void onDeviceAttributeChanged(String deviceUrl, List<DeviceAttribute> attributes) {
	}

	@Override
	public void onDeviceEvent(List<String> deviceUrls) {
	}

	/**
	 * Get Hue bridge address from url
	 * 
	 * @return Hue bridge address
	 */
	private String getHueBridgeAddress() {
		if (this.currentBridge == null) {
			return null;
		}

		String deviceUrl = this.currentBridge.getDeviceUrl();
		deviceUrl = deviceUrl.replace("hue://", " ");
		String[] splitDeviceUrl = deviceUrl.split("/");
		return splitDeviceUrl[1];

	}

	/**
	 * Switches the screen to a failed state in place: stops the blink, chooses the no-bridge or
	 * no-devices image and text depending on whether a bridge is set, and leaves only the abort
	 * button visible.
	 */
	private void setHueFailed() {
		this.getImageView().clearAnimation();
		if (currentBridge == null) {
			setImage(R.drawable.icon_discover_hue_ko);
			setDescription(R.string.config_protocol_philipshue_workflow_js_error_nobridge);
		} else {
			setImage(R.drawable.icon_discover_io_no_key_ko);
			setDescription(R.string.config_protocol_io_workflow_js_stepdiscover_failednodevices);
		}
		getOkButton().setVisibility(View.GONE);
		getCancelButton().setBackgroundResource(R.drawable.button_orange_selector);
		getCancelButton().setText(R.string.tahoma_common_js_abort);
		getCancelButton().setVisibility(View.VISIBLE);
	}
}
