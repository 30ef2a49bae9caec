package com.lorvivik.connexoon.device.helper;

import com.lorvivik.connexoon.ConnexoonDeviceComparator;

/**
 * The default order of the devices: the same as ConnexoonDeviceComparator.
 */
public class DeviceComparator extends ConnexoonDeviceComparator {
}
