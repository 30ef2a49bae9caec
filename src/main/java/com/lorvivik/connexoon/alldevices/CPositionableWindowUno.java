/*
 * Adapts a single-motor positionable window that is shown either as a standard window or as a
 * sliding window, chosen by a JSON metadata string on the device. The image, control view, command
 * and update paths each ask isTypeSliding(), so changing the metadata switches the image set, the
 * view class and the position scale together. For the sliding view, positions pass straight
 * through to the closure. For the standard view, they are flipped to 100 minus the value before
 * being stored or sent.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableWindowUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableWindowSlidingUnoView;
import com.lorvivik.connexoon.alldevices.views.PositionableWindowView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;

import org.json.JSONObject;

public class CPositionableWindowUno extends PositionableWindowUno implements
		CDevice,
		CAmbianceDevice {

	/**
	 * Metadata holds a JSON object whose viewType entry is one of the two values below, e.g.
	 * {"viewType":"slidingWindow"} for a sliding window.
	 */
	public static final String METADATA_KEY = "viewType";
	public static final String METADATA_DEFAULT_VALUE = "default";
	public static final String METADATA_SLIDING_VALUE = "slidingWindow";

	/**
	 * Builds the metadata string for the standard view; any exception from put is only printed,
	 * and the returned JSON then lacks the key.
	 */
	public static String getMetadataForDefaultType() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(METADATA_KEY, METADATA_DEFAULT_VALUE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String getMetadataForSlidingType() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(METADATA_KEY, METADATA_SLIDING_VALUE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Returns true only when the metadata parses as JSON and its key holds exactly the sliding
	 * value. Empty input, a missing key, any other value or unparseable text all give false;
	 * unparseable text also prints the stack trace.
	 */
	public static boolean isTypeSliding(String metadata) {
		if (TextUtils.isEmpty(metadata))
			return false;
		try {
			JSONObject json = new JSONObject(metadata);
			String value = json.optString(METADATA_KEY, null);
			if (value == null)
				return false;
			return value.equals(METADATA_SLIDING_VALUE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isTypeSliding() {
		// Reads the device's current metadata on each call, so the answer follows any later
		// metadata change.
		return isTypeSliding(getMetadata());
	}

	public CPositionableWindowUno(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public Bitmap createImageToShow() {
		return createImageToShowForAction(null);
	}

	@Override
	public Bitmap createImageToShowForAction(Action action) {
		// Without an action, a fixed drawable is shown that depends only on the view type, not on
		// the device state.
		if (action == null) {
			return DeviceImageHelper.getBitmap(
					isTypeSliding() ?
							R.drawable.device_state_positionablewindowuno_sliding :
							R.drawable.device_state_positionablewindowuno_unknown
			);
		}
		int position = getClosurePositionFromAction(action);
		String resourceNamePrefix = DeviceImageHelper.getDeviceDefaultResourceName(this);
		if (isTypeSliding()) {
			// Sliding images share the device prefix with "_sliding" appended before the state
			// suffix.
			resourceNamePrefix += "_sliding";
		}
		return getImageForPosition(resourceNamePrefix, position);
	}

	public static Bitmap getImageForPosition(String resourceNamePrefix, int position) {
		// -1 is replaced by 50 before DeviceStateUtils maps the position to the suffix of the
		// resource name.
		String stateResourceName = resourceNamePrefix + "_" + DeviceStateUtils.getValueForDeviceStateValue(position == -1 ? 50 : position);
		return DeviceImageHelper.getBitmapForResourceName(stateResourceName);
	}

	@Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType) {
		// The view class chosen here must match the instanceof check and cast in update().
		if (isTypeSliding()) {
			PositionableWindowSlidingUnoView positionableWindowSlidingUnoView = new PositionableWindowSlidingUnoView(context);
			return positionableWindowSlidingUnoView.initializeWithAction(this, action, steerType);
		}
		PositionableWindowView positionableWindowView = new PositionableWindowView(context);
		return positionableWindowView.initializeWithAction(this, action, steerType);
	}

	@Override
	public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
		return true;
	}

	@Override
	public boolean isInActionGroup() {
		return true;
	}

	@Override
	public boolean isInCalendarDay() {
		return true;
	}

	@Override
	public Action getCurrentAction() {
		// -1 marks an unknown target closure, so no action is built.
		if (getTargetClosureState() == -1)
			return null;
		final ArrayList<Command> commands = new ArrayList<>();
		// Sliding windows send the target as is and standard windows flip it, so target 30 becomes
		// 70. The result is then clamped to 0..100, so a target of 130 on a standard window gives
		// -30 and is sent as 0.
		int position = isTypeSliding() ? getTargetClosureState() : (100 - getTargetClosureState());
		if (position < 0)
			position = 0;
		if (position > 100)
			position = 100;
		commands.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(position));
		Action action = new Action(getDeviceUrl());
		action.setCommands(commands);
		return action;
	}

	@Override
	public int getWarningTextId() {
		return -1;
	}

	@Override
	public int getResourceColorId() {
		return LORVIVIK_ORANGE;
	}

	@Override
	public CDeviceDataSource getDeviceDataSource() {
		return new DSDefault();
	}

	@Override
	public String getActionName(Action action, boolean withUserName) {
		// The action's closure goes to getCommandLabel unchanged, because this class's labels use
		// the closure scale.
		return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getClosurePositionFromAction(action)), withUserName);
	}

	@Override
	public void update(DeviceView view) {
		// Sliding views report positions on the closure scale, so the same value builds the label
		// and is stored.
		if (view instanceof PositionableWindowSlidingUnoView) {
			PositionableWindowSlidingUnoView positionableWindowSlidingUnoView = (PositionableWindowSlidingUnoView) view;
			String commandLabel = getCommandLabel(positionableWindowSlidingUnoView.getPosition());
			String label = DeviceHelper.getLabelForDeviceView(this, commandLabel);
			setClosurePosition(positionableWindowSlidingUnoView.getPosition(), label);
			return;
		}
		// Any view that is neither of the two classes fails this cast.
		PositionableWindowView positionableWindowView = (PositionableWindowView) view;
		// Standard views report the opposite scale, and both the label and the stored closure use
		// 100 minus it: view 30 gives set at 70 and closure 70.
		String commandLabel = getCommandLabel(100 - positionableWindowView.getPosition());
		String label = DeviceHelper.getLabelForDeviceView(this, commandLabel);
		int closurePosition = 100 - positionableWindowView.getPosition();
		setClosurePosition(closurePosition, label);
	}

	/**
	 * Works the reverse way from CPositionableWindow.getCommandLabel: 100 gives close, 0 gives
	 * open, and other values fill ${pos} with the position unchanged.
	 */
	public static String getCommandLabel(int position) {
		if (position == 100) {
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		}
		if (position == 0) {
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		} else {
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + position);
		}
	}

	@Override
	public Action getDefaultActionForAmbiance(final CEnums.AmbianceType ambianceType, final boolean close) {
		return null;
	}
}
