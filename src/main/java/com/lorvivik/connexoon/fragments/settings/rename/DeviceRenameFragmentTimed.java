/*
 * Lets the user rename a timed on/off device and switch its pictogram between a switch and a light
 * through a two-page pager. onCreateView looks up the device from the "deviceUrl" argument.
 * onActivityCreated wires the controls and builds the type list with the current type first. On
 * OK, a type change shows a progress dialog, sends the new picto and starts a 25-second timeout,
 * while a changed name is applied at once. Device manager callbacks go through notifyProgress,
 * which closes the screen once a pending type change is answered and otherwise refreshes the
 * identify controls.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.TimedOnOff;
import com.drarefen.epos.device.overkiz.TimedOnOffLight;
import com.drarefen.epos.extension.device.DeviceCommandExtKt;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceRenameFragmentTimed extends ConnexoonFragment implements View.OnClickListener,
													DeviceManagerListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Handler created with the no-arg constructor, so it is bound to the Looper of the thread that
	 * builds the fragment. It carries both the timeout and the callback posts, and onDestroyView
	 * clears every pending message on it.
	 */
	private Handler mHandler = new Handler();
	private TextView mTitle;
	private EditText mInput;
	private ProgressBar mProgress;
	private Button mIdentify;
	private Button mStop;
	private Button mOk;
	private Button mCancel;
	private ViewPager mPager;
	private ImageView mLeft;
	private ImageView mRight;
	private TextView mText;
	/**
	 * Stays null when there are no arguments or the URL matches no device; onActivityCreated then
	 * closes the screen.
	 */
	private Device mDevice = null;
	
	/**
	 * Label captured at view creation. onClick uses it to skip an unchanged name and to fill
	 * ${oldName} in the rename command label.
	 */
	private String oldName;
	
	/**
	 * This var is set to true if the device needs to change from onOff to Light, or opposite.
	 */
	private boolean changeControllableRequested = false;

	/**
	 * Holds both types with the device's current type at index 0, so pager position N maps to
	 * alternative.get(N) and page 0 means "keep current type".
	 */
	private List<AlternateType> alternative = new ArrayList<AlternateType>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_device_rename_new, container, false);
		mTitle = (TextView) v.findViewById(R.id.title);
		mInput = (EditText) v.findViewById(R.id.rename_input);
		mProgress = (ProgressBar) v.findViewById(R.id.rename_thumbnail);
		mIdentify = (Button) v.findViewById(R.id.rename_identify);
		mStop = (Button) v.findViewById(R.id.rename_stop);
		mOk = (Button) v.findViewById(R.id.ok);
		mCancel = (Button) v.findViewById(R.id.cancel);
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mLeft = (ImageView) v.findViewById(R.id.rename_left);
		mRight = (ImageView) v.findViewById(R.id.rename_right);
		mText = (TextView) v.findViewById(R.id.rename_changetype_text);
		if (getArguments() != null) {
			mDevice = DeviceManager.getInstance().getDeviceByUrl(getArguments().getString("deviceUrl"));
        } else {
			return v;
		}
        if (mDevice != null) {
            oldName = mDevice.getLabel();
        }
		return v;
	}
	
	@Override
	public void onDestroyView() {
		// Cleared here and in onCancelClicked, so the static flag is reset however the screen goes
		// away.
		SettingsFragment.fragmentAdded = false;
		if (mHandler != null) {
			// Drops any pending timeout or notifyProgress post so none of them touches views after
			// they are destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (getProgressDialog() != null) {
			getProgressDialog().dismiss();
		}
		// Matches the registrations made by the OK and identify paths; it runs even if neither was
		// used.
		DeviceManager.getInstance().unregisterListener(this);
		super.onDestroyView();
	}
	
	protected void onCancelClicked() {
		SettingsFragment.fragmentAdded = false;
		getSupport().popBackStackImmediate();
	}
	
	/**
	 * Relies on the views found in onCreateView, so it must run after that method.
	 */
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        invisible(mProgress);
        invisible(mText);
        if (mDevice == null) {
        	onCancelClicked();
        	return;
        }
        mInput.setText(mDevice.getLabel());

		// Puts the current type first so the pager opens on "no change". For a TimedOnOff device
		// this gives [onOffSwitch, onOffLight].
		if (getCurrentType() == AlternateType.onOffSwitch) {
			alternative.add(AlternateType.onOffSwitch);
			alternative.add(AlternateType.onOffLight);
		} else {
			alternative.add(AlternateType.onOffLight);
			alternative.add(AlternateType.onOffSwitch);
		}
		
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
		
        // The pager starts on page 0, which has no left neighbour; onPageSelected takes over the
        // arrows after the first swipe.
        invisible(mLeft);
		visible(mText);
		mTitle.setText(R.string.config_common_js_workflowtitle_renamegenericdevice);
        // Without identification support, only the identify button is hidden and neither click
        // listener is attached.
        if (!mDevice.isIdentificationAvailable()) {
            invisible(mIdentify);
        } else {
            mIdentify.setOnClickListener(this);
            mStop.setOnClickListener(this);
        }

		mPager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager()));
		mPager.addOnPageChangeListener(this);
	}

	/**
	 * Any device that is not a TimedOnOff is treated as a light.
	 */
	private AlternateType getCurrentType() {
		return (mDevice instanceof TimedOnOff) ?
				AlternateType.onOffSwitch
				: AlternateType.onOffLight;
	}

	/**
	 * Casts according to the device's present class rather than the target type, and sends the
	 * target's value string, such as "onOffLight".
	 */
	private void setPictoType(AlternateType type) {
		switch (getCurrentType()) {
			case onOffSwitch:
				((TimedOnOff) mDevice).setPictoValue(type.toString(), null);
				break;
			case onOffLight:
				((TimedOnOffLight) mDevice).setPictoValue(type.toString(), null);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ok) {
				if (mDevice == null) {
					return;
				}

				int pages = mPager.getCurrentItem();
				// For example, a TimedOnOff device (current onOffSwitch) with the pager on page 1
				// gives onOffLight, which differs, so a type change is requested.
				if (getCurrentType() != alternative.get(pages)) {
					changeControllableRequested = true;
					showProgress(getActivity()).show();
					DeviceManager.getInstance().registerListener(this);
					setPictoType(alternative.get(pages));
					// After 25000 ms, checkTimeOut runs only if no device callback has cleared the
					// flag in the meantime.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (changeControllableRequested) {
								checkTimeOut();
							}
						}
					}, 25000L);
				}

				String newName = mInput.getText().toString();
				// An empty or unchanged name is ignored. IO-protocol devices also receive a name
				// command with a label built from the template, while the local label update runs
				// for every protocol.
				if (newName.length() > 0 && !newName.equals(oldName)) {
					if (mDevice.isProtocol(Protocol.IO)) {
						String commandLabel = Connexoon.CONTEXT.getString(R.string.overkiz_overkiz_js_device_commandrename)
								.replace("${oldName}", oldName).replace("${newName}", newName);
                        Command command = DeviceCommandUtils.getNameCommand(newName);
						mDevice.applyWithCommand(command, commandLabel, false);
					}
					DeviceManager.getInstance().updateDeviceLabel(mDevice.getDeviceUrl(), newName);
				}
				// Without a type change the screen closes now; otherwise it stays open until
				// notifyProgress or the timeout ends the wait.
				if (!changeControllableRequested) {
					onCancelClicked();
				}
		} else if (id == R.id.cancel) {
				onCancelClicked();
		} else if (id == R.id.rename_identify) {
				// Registers so that later device callbacks reach handleProgressBar and show the
				// identify execution.
				DeviceManager.getInstance().registerListener(this);
				DeviceCommandExtKt.applyIdentify(mDevice, DeviceHelper.getLabelForIdentify(mDevice));
		} else if (id == R.id.rename_stop) {
				mDevice.stopCurrentExecution();
		} else if (id == R.id.rename_left) {
				// The arrows are hidden at the first and last pages by onPageSelected, so taps
				// normally stay within the list.
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		} else if (id == R.id.rename_right) {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		}
	}

	/**
	 * Ends a type change that got no device callback in time. It clears the flag, dismisses the
	 * dialog and cancels the pending posts, but leaves the screen open.
	 */
	private void checkTimeOut() {
		Dialog pd = getProgressDialog();
		if (changeControllableRequested && pd != null && pd.isShowing()) {
			changeControllableRequested = false;
			getProgressDialog().dismiss();
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Posts to mHandler so the view work runs on that handler's thread. A pending type change is
	 * treated as answered: the dialog is dismissed and the screen closes. Otherwise only the
	 * identify controls are refreshed.
	 */
	private void notifyProgress() {
		if (mHandler == null) {
			return;
		}
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (changeControllableRequested && getProgressDialog() != null) {
					changeControllableRequested = false;
					getProgressDialog().dismiss();
					onCancelClicked();
				} else {
					handleProgressBar();
				}
			}
		});
	}
	
	/**
	 * While the device executes, the spinner and stop button show and identify hides; otherwise
	 * the reverse.
	 */
	private void handleProgressBar() {
		boolean isExecuting = mDevice.isExecuting();
		mProgress.setVisibility(isExecuting ? View.VISIBLE : View.INVISIBLE);
        mIdentify.setVisibility(isExecuting ? View.INVISIBLE : View.VISIBLE);
		mStop.setVisibility(isExecuting ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onDeviceUpdated(String deviceUrl) {
		// Only events for this fragment's device URL are forwarded; empty URLs are ignored.
		if (!TextUtils.isEmpty(deviceUrl) && mDevice.getDeviceUrl().equals(deviceUrl)) {
			notifyProgress();
		}
	}

	@Override
	public void onDeviceCreated(String deviceUrl) {
		if (!TextUtils.isEmpty(deviceUrl) && mDevice.getDeviceUrl().equals(deviceUrl)) {
			notifyProgress();
		}
	}

	@Override
	public void onDeviceRemoved(String deviceUrl) {
	}

	@Override
	public void onDeviceEvent(List<String> deviceUrls) {
		// Reacts if the batch of event URLs includes this device.
		if (deviceUrls.contains(mDevice.getDeviceUrl())) {
			notifyProgress();
		}
	}

	@Override
	public void onDeviceStateChanged(String deviceUrl, List<DeviceState> state) {
		if (mDevice.getDeviceUrl().equals(deviceUrl)) {
			notifyProgress();
		}
	}

	@Override
	public void onDeviceAttributeChanged(String deviceUrl,
			List<DeviceAttribute> attributes) {
	}

	/**
	 * Builds one AlternativeFragment per entry, passing its drawable, name, whether more than one
	 * choice exists, and the device URL.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			AlternativeFragment af = new AlternativeFragment();
			af.setImage(alternative.get(position).swapBitmap, alternative.get(position).swapName,
					(alternative.size() != 1), mDevice.getDeviceUrl());
			return af;
		}

		@Override
		public int getCount() {
			return alternative.size();
		}
	}

	@Override
	public void onPageSelected(int pos) {
		// With two entries, page 0 hides the left arrow and shows the right one, and page 1 does
		// the opposite.
		if (pos > 0) {
			visible(mLeft);
		} else {
			invisible(mLeft);
		}
		if (pos == alternative.size() - 1) {
			invisible(mRight);
		} else {
			visible(mRight);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Each constant holds the picto value sent to the device and the display name and drawable
	 * used by the pager. The constructor takes the string resource before the drawable.
	 */
	public enum AlternateType {
		onOffLight("onOffLight", R.string.config_protocol_io_workflow_js_micromodulesettings_lightmicromodule, R.drawable.device_state_statefulonofflight_100),
		onOffSwitch("onOffSwitch", R.string.config_protocol_io_workflow_js_micromodulesettings_receivermicromodule, R.drawable.device_state_timedonoff_100);

		private String value;
		private int swapBitmap;
		private String swapName;

		AlternateType(String value, int swapName, int swapBitmap) {
			this.value = value;
			// The resource id is turned into text once, when the enum class is initialised, not on
			// each use.
			this.swapName = ConnexoonCompatabilityHelper.getCompatibleString(swapName);
			this.swapBitmap = swapBitmap;
		}

		@Override
		public String toString() {
			return this.value;
		}
	}
}
