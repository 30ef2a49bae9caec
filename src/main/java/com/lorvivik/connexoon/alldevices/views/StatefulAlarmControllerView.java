/*
 * Shows an alarm controller as three zone buttons A, B and C plus a house button, keeping which
 * zones are on in three flags from which the images, labels and commands are derived.
 * initializeWithAction parses the comma-separated zone list from the device or from an action into
 * those flags and records the initial and current overall states. onAttachedToWindow then looks up
 * the images, registers for device changes and draws the flags. Zone taps can only switch zones
 * on, and the house button switches all zones on or off. A state change for this device re-runs
 * initialization and posts a redraw, and getCommand sends alarmOn or alarmOff with the list of
 * zones that are on.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CStatefulAlarmController;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * View for the stateful alarm controller with the zones A, B and C.
 */
public class StatefulAlarmControllerView extends RelativeLayout implements DeviceView, DeviceManagerListener {

	public final static String TAG = StatefulAlarmControllerView.class.getName();
	private static final boolean TOUCH_SENSITIVE = true;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * the view; redraws after device state changes go through it.
	 */
	private Handler mHandler = new Handler();

	// UI
	private ImageView mImageA;
	private ImageView mImageB;
	private ImageView mImageC;
	private ImageView mImageZoneA;
	private ImageView mImageZoneB;
	private ImageView mImageZoneC;
	private ImageView mImageHouse;
	private View.OnClickListener mOnClickListener;

	// model
	private CStatefulAlarmController mAlarm = null;
	private Device mDevice;
	SteerType mSteerType = SteerType.SteerTypeExecution;

	// Flags states alarms
	private boolean mIsAOn;
	private boolean mIsBOn;
	private boolean mIsCOn;

	// initial state of control alarm
	private boolean initWithOn = false;

	// set once the view is initialized from a device state change
	private boolean fromThread = false;

	public StatefulAlarmControllerView(Context context) {
		super(context);
		init();
	}

	public StatefulAlarmControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StatefulAlarmControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mDevice != null && !Connexoon.isInDemoMode()) {
			// the refresh action group built here is never sent
			ActionGroup actionGroup = new ActionGroup();
			ActionGroup.Builder builder = new ActionGroup.Builder();
			builder.name( "" );
			Action action = new Action(mDevice.getDeviceUrl());
			Command command = new Command();
			command.setCommandName( "refreshState" );
			action.addCommand( command );
			builder.addAction( action );
		}
		// The image fields are looked up only here, so initDisplay and the switch methods need the
		// view to be attached first.
		mImageA = (ImageView) findViewById(R.id.img_button_a);
		mImageB = (ImageView) findViewById(R.id.img_button_b);
		mImageC = (ImageView) findViewById(R.id.img_button_c);
		mImageZoneA = (ImageView) findViewById(R.id.img_zone_1);
		mImageZoneB = (ImageView) findViewById(R.id.img_zone_2);
		mImageZoneC = (ImageView) findViewById(R.id.img_zone_3);
		mImageHouse = (ImageView) findViewById(R.id.img_house);

		mImageA.setOnClickListener(mOnClickListener);
		mImageB.setOnClickListener(mOnClickListener);
		mImageC.setOnClickListener(mOnClickListener);
		mImageHouse.setOnClickListener(mOnClickListener);

		// Registered on every attach and unregistered on detach.
		DeviceManager.getInstance().registerListener(this);
		// Draws the zones that are on and switches the others off.
		initDisplay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering stops state changes from reaching a detached view; attaching again
		// registers it anew.
		DeviceManager.getInstance().unregisterListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Builds "<device label> - <refresh text> - <user name>"; mAlarm must already be set.
	 */
	private String getLabelForRefresh() {
		String name, message, user, value;
		user = ConfigManager.getInstance().getUserName();
		message = getResources().getString(R.string.vendor_lorvivik_io_heatpump_hp_js_commands_refreshstate);
		name = mAlarm.getLabel();
		value = name + " - " + message;
		value = value + " - " + user;
		return value;
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		mSteerType = steerType;
		mDevice = device;
		// The flags are cleared before parsing so that zones missing from the new list end up off.
		mIsAOn = false;
		mIsBOn = false;
		mIsCOn = false;
		// tells whether all the zones were off initially
		mWereAllOffInitialy = true;

		mAlarm = (CStatefulAlarmController) device;
		String zoneStr;

		// refresh the device unless called from a device state change
		if (!fromThread) {
			mAlarm.refreshState( getLabelForRefresh() );

		}

		// zones from the device or from the action
		zoneStr = (action == null) ? mAlarm.getCurrentZones() : mAlarm.getZonesFromAction( action );
		// Example: "a,c" turns on A and C, leaves B off and gives ALARMS_HYBRID; "a,b,c" gives
		// ALARMS_ON; a null or empty string gives ALARMS_OFF. Tokens are matched without regard to
		// case but are not trimmed, and any other token is ignored.
		if (!TextUtils.isEmpty(zoneStr)) {
			initWithOn = true;
			String[] splited = zoneStr.split(",");
			Log.i(TAG, "splited " + splited);
			for (String token : splited) {
				Log.i(TAG, "s " + token);
				if ("a".equalsIgnoreCase(token)) {
					mIsAOn = true;
					mWereAllOffInitialy = false;
				} else if ("b".equalsIgnoreCase(token)) {
					Log.i(TAG, "b on");
					mIsBOn = true;
					mWereAllOffInitialy = false;
				} else if ("c".equalsIgnoreCase(token)) {
					mIsCOn = true;
					mWereAllOffInitialy = false;
				}
			}
		} else {
			initWithOn = false;
		}

		if (mWereAllOffInitialy) {
			mInitialAlarmState = ALARMS_STATE.ALARMS_OFF;
		} else if (mIsAOn && mIsBOn && mIsCOn) {
			mInitialAlarmState = ALARMS_STATE.ALARMS_ON;
		} else {
			mInitialAlarmState = ALARMS_STATE.ALARMS_HYBRID;
		}
		setCurrentAlarmState();
		// In these steer types the flags and the current state are forced to all on, while
		// mInitialAlarmState keeps the parsed value; the images change only when initDisplay runs.
		if ( isExceptionSteerCase()) {
			initWithOn = true;
			mIsAOn = true;
			mIsBOn = true;
			mIsCOn = true;
			mCurrentAlarmState = ALARMS_STATE.ALARMS_ON;
			mWereAllOffInitialy = false;
		}
		return this;
	}

	/**
	 * Basic needed Gui buttons initialization
	 */
	private void init() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// the zone buttons can't be changed in the exception steer cases
				int id = v.getId();
				// In the exception steer cases zone taps are ignored, so the zones stay as they
				// are.
				if (id == R.id.img_button_a) {
					if (!isExceptionSteerCase()) {
						pressButton(mIsAOn, v.getId());
					}
				} else if (id == R.id.img_button_b) {
					if (!isExceptionSteerCase()) {
						pressButton(mIsBOn, v.getId());
					}
				} else if (id == R.id.img_button_c) {
					if (!isExceptionSteerCase()) {
						pressButton(mIsCOn, v.getId());
					}
				} else if (id == R.id.img_house) {
					// all off -> all on, otherwise all off
					if (mCurrentAlarmState == ALARMS_STATE.ALARMS_OFF) {
						switchButtonOn(R.id.img_button_a);
						switchButtonOn(R.id.img_button_b);
						switchButtonOn(R.id.img_button_c);
					} else {
						// Example: in Execution steer with only A on, a house tap turns all zones
						// off; in CalendarDay or IfThenTrigger steer it changes nothing unless all
						// zones were already off, in which case it turns them all on.
						if (mSteerType == SteerType.SteerTypeExecution || mSteerType == SteerType.SteerTypeScenario) {
							switchAllOff();
						}
					}
				}
				// The state is recomputed after every tap, even an ignored one, because
				// pressButton and the house branch read it on the next tap.
				setCurrentAlarmState();
				DeviceHelper.setTouchNotify((TouchLinearLayout) StatefulAlarmControllerView.this.getParent());
			}
		};
	}

	// Steer types in which the zones are all forced on
	private boolean isExceptionSteerCase() {
		return (this.mSteerType == SteerType.SteerTypeCalendarDay || this.mSteerType == SteerType.SteerTypeScenario || this.mSteerType == SteerType.SteerTypeIfThenTrigger);
	}

	/**
	 * Update Gui
	 */
	private void initDisplay() {
		// The copies are needed because switchAllOff clears the flags before the zones that are on
		// get redrawn.
		boolean isAOn = this.mIsAOn;
		boolean isBOn = this.mIsBOn;
		boolean isCOn = this.mIsCOn;
		switchAllOff();

		if (isAOn) {
			switchButtonOn(R.id.img_button_a);
		}
		if (isBOn) {
			switchButtonOn(R.id.img_button_b);
		}

		if (isCOn) {
			switchButtonOn(R.id.img_button_c);
		}
	}

	/**
	 * Returns "alarmOff" or "alarmOn" to send to the device
	 */
	private String getAlarmState() {
		// The alarm is off only when no zone is on; any single zone makes the whole alarm on.
		if (!mIsAOn && !mIsBOn && !mIsCOn) {
			return "alarmOff";
		} else {
			return "alarmOn";
		}
	}

	@Override
	public ArrayList<Command> getCommand() {
		ArrayList<Command> commands = new ArrayList<>();
		Command command = DeviceCommandUtils.getCommandForAlarmState(getAlarmState(), getListZoneOn());
		if (command != null) {
			commands.add(command);
		}
		return commands;
	}

	/**
	 * An empty list gives the alarm-off text, and all three zones give alarm-on. A one-character
	 * list goes into ${zone}; otherwise the list is split on commas and its first two parts fill
	 * ${zone1} and ${zone2}.
	 */
	public String getLabelActionGroup() {
		String label;
		String listOn = getListZoneOn();
		if (TextUtils.isEmpty(listOn)) {
			label= getResources().getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_alarmoff);
		} else if (listOn.length() >= 1) {
			if (mIsAOn && mIsBOn && mIsCOn) {
				label = getResources().getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_alarmon);
			} else if (listOn.length() == 1) {
				String format = getResources().getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_alarmzoneon);
				label = format.replace("${zone}", listOn);
			} else {
				String me[] = listOn.split(",");
				String format = getResources().getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_alarmzoneson);
				label = format.replace("${zone1}", "" + me[0]).replace("${zone2}", "" + me[1]);
			}
		} else {
			String format = getResources().getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_alarmzoneson);
			label = format.replace("{1}", getListZoneOn());
		}
	
		return label;
	}

	@Override
	public void onDeviceStateChanged(String deviceURL, List<DeviceState> deviceStates) {
		Log.i(TAG, "onDeviceStateChanged");
		// URLs are compared without regard to case, and events for other devices are ignored.
		if (mDevice != null && deviceURL != null && deviceURL.equalsIgnoreCase( mDevice.getDeviceUrl() )) {

			// Set before re-initializing so that the re-entry skips sending another refresh; the
			// null action makes it read the device's current zones.
			fromThread = true;
			// Only the flags change here; the images are redrawn later through mHandler.
			this.initializeWithAction( mDevice, null, mSteerType);
			
			// update the display on the UI thread
			mHandler.post(new Runnable() {
				public void run() {
					StatefulAlarmControllerView.this.initDisplay();
				}
			});

		}
	}

	public String getState() {
		// Uses the same rule as getAlarmState.
		if (!mIsAOn && !mIsBOn && !mIsCOn) {
			return "alarmOff";
		} else {
			return "alarmOn";
		}
	}

	private enum ALARMS_STATE {
		ALARMS_ON,
		ALARMS_OFF,
		ALARMS_HYBRID
	}

	private void pressButton(boolean isButtonOn, int id) {

		// Only ever switches a zone on. Example: starting all off, a tap on B turns it on.
		// Starting hybrid, once the house tap has turned everything off, zone taps do nothing
		// until a house tap turns all zones on again.
		if ( ! isButtonOn && (mInitialAlarmState==ALARMS_STATE.ALARMS_OFF || mCurrentAlarmState!=ALARMS_STATE.ALARMS_OFF) ) {
			switchButtonOn(id);
		}

	}

	// Used to know what will be the next state to the initial state
	private boolean mWereAllOffInitialy;

	private boolean isLandscape = false;

	// Track of the state of alarms: alarms on, alarms off or alarms hybrid
	private ALARMS_STATE mInitialAlarmState;
	/**
	 * Taps update only the current state; the initial state is set only by initializeWithAction,
	 * so pressButton compares the present against where the view started.
	 */
	private ALARMS_STATE mCurrentAlarmState;

	/**
	 * The overall state comes from the three flags alone: all on, all off, or any mix as
	 * ALARMS_HYBRID.
	 */
	private void setCurrentAlarmState() {
		if (mIsAOn && mIsBOn && mIsCOn) {
			mCurrentAlarmState = ALARMS_STATE.ALARMS_ON;
		} else if (!mIsAOn && !mIsBOn && !mIsCOn) {
			mCurrentAlarmState = ALARMS_STATE.ALARMS_OFF;
		} else {
			mCurrentAlarmState = ALARMS_STATE.ALARMS_HYBRID;
		}
		Log.e(TAG, "[setCurrentAlarmState] mCurrentAlarmState:" + mCurrentAlarmState);
	}

	// the all off button is the image of the house - so it is a button which can be changed between two images
	private void switchAllOff() {
		// The flags are cleared along with the images, so callers that need the old flags must
		// copy them first.
		mIsAOn = false;
		mIsBOn = false;
		mIsCOn = false;

		mImageA.setImageResource(R.drawable.btn_a_off_selector);
		mImageB.setImageResource(R.drawable.btn_b_off_selector);
		mImageC.setImageResource(R.drawable.btn_c_off_selector);
		mImageHouse.setImageResource(R.drawable.view_alarm_green_house_empty);

		mImageZoneA.setVisibility(View.INVISIBLE);
		mImageZoneB.setVisibility(View.INVISIBLE);
		mImageZoneC.setVisibility(View.INVISIBLE);
	}

	// Just move the image and set the flag
	private void switchButtonOn(int id) {
		Log.i( TAG, "[switchButtonOn] id:" + id );
		if (id == R.id.img_button_a) {
			mIsAOn = true;
			mImageA.setImageResource(R.drawable.btn_a_on_selector);
			mImageZoneA.setVisibility(View.VISIBLE);
		} else if (id == R.id.img_button_b) {
			mIsBOn = true;
			mImageB.setImageResource(R.drawable.btn_b_on_selector);
			mImageZoneB.setVisibility(View.VISIBLE);
		} else if (id == R.id.img_button_c) {

			mIsCOn = true;
			mImageC.setImageResource(R.drawable.btn_c_on_selector);
			mImageZoneC.setVisibility(View.VISIBLE);
		}
		// The house image turns red whenever any zone is on; only switchAllOff sets it back to the
		// empty image.
		if(mIsAOn || mIsBOn || mIsCOn) {
			mImageHouse.setImageResource( R.drawable.view_alarm_red_house );
		}

	}

	 @Override
	public void onDeviceUpdated(String deviceURL) {
		// just the DeviceState attached to this view is useful
	}

	 @Override
	public void onDeviceCreated(String deviceURL) {
		// just the DeviceState attached to this view is useful
	}

	 @Override
	public void onDeviceRemoved(String deviceURL) {
		// just the DeviceState attached to this view is useful
	}

	 @Override
	 public void onDeviceEvent(List<String> urls) {
		 // just the DeviceState attached to this view is useful
	 }

	 @Override
	public void onDeviceAttributeChanged(String deviceURL, List<DeviceAttribute> attributes) {
		// just the DeviceState attached to this view is useful
	}

	@Override
	public void clear() {
	}

	@Override
	public void registerDeviceViewListener(IDeviceViewListener listener) {
	}

	@Override
	public void consumeFirstTouch(boolean consume) {
	}

	public String getListZoneOn()
	{
		// The list format comes from DeviceHelper and feeds both getCommand and
		// getLabelActionGroup.
		return DeviceHelper.getAlarmListZone( mIsAOn, mIsBOn, mIsCOn );
	}
}
