package com.lorvivik.connexoon.alldevices.views.PositionabelScreen;

import android.content.Context;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.alldevices.views.PositionableView;

/**
 * What the screen views share: the closure of the screen, 0 (open) to 100 (closed).
 */
public abstract class PositionableScreenGenericView extends PositionableView {

	public PositionableScreenGenericView(Context context) {
		super(context);
	}

	/**
	 * Same value as getPosition, 0..100.
	 */
	public int getPositionPercent() {
		return getPosition();
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// Every screen view sends its position through this one closure builder.
		return DeviceCommandUtils.getCommandForClosureOrOpenClose(position);
	}
}
