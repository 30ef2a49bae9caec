package com.lorvivik.connexoon;

import com.lorvivik.connexoon.utils.SortUtils;

/**
 * The order of the devices on the home screen: by label, ignoring case.
 */
public class ConnexoonDeviceComparator extends SortUtils.SortDeviceByLabel {
}
