/*
 * Declares one check that answers whether a given device-detail dialog action may go ahead.
 */
package com.lorvivik.connexoon.interfaces;

import com.lorvivik.connexoon.dialog.IDeviceDetailDialog;

public interface IDeviceDetail {
	boolean canProceedWithAction(IDeviceDetailDialog.DeviceDetailAction detailAction);
}
