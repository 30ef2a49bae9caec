/*
 * Adds a slat-orientation seek bar under the position shutter of PositionableView. A subclass
 * calls initPosition with both values, getOrientation reads the bar's progress back, and the label
 * is refreshed on every progress change. A user move of either control counts as a touch, which
 * lets the base getCommand return a command.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.drarefen.model.TouchLinearLayout;

/**
 * Base of the control views that set a position (see PositionableView) and an orientation of the
 * slats, 0..100, on the seek bar below.
 */
public abstract class PositionableOrientableView extends PositionableView implements SeekBar.OnSeekBarChangeListener {

	private SeekBar mOrientation;
	private TextView mOrientationLabel;
	/**
	 * Set only by a user move of the orientation bar and never reset in this class.
	 */
	private boolean mOrientationTouched = false;

	public PositionableOrientableView(Context context) {
		super(context, R.layout.app_devices_orientable_view);
		mOrientation = (SeekBar) findViewById(R.id.orientation);
		mOrientationLabel = (TextView) findViewById(R.id.orientation_label);
		mOrientation.setOnSeekBarChangeListener(this);
	}

	protected void initPosition(int position, int orientation, boolean unknown) {
		initPosition(position, unknown);
		// A negative orientation is shown as 0.
		mOrientation.setProgress(Math.max(0, orientation));
		showOrientation();
	}

	/**
	 * @return the orientation chosen, 0..100
	 */
	public int getOrientation() {
		return mOrientation.getProgress();
	}

	@Override
	protected boolean isTouched() {
		// True when either the shutter or the orientation bar was touched, which lets getCommand
		// return a command.
		return super.isTouched() || mOrientationTouched;
	}

	private void showOrientation() {
		// The ${angle} placeholder is replaced by the bar's progress, so a progress of 40 puts 40
		// in its place.
		mOrientationLabel.setText(getResources().getString(R.string.vendor_common_common_js_commands_motor_orientation)
				.replace("${angle}", "" + getOrientation()));
	}

	@Override
	public String getLabelActionGroup() {
		return super.getLabelActionGroup() + " - " + mOrientationLabel.getText();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		showOrientation();
		if (fromUser) {
			mOrientationTouched = true;
			// The cast requires the parent to be a TouchLinearLayout.
			DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
