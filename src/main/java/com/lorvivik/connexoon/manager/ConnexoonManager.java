package com.lorvivik.connexoon.manager;

import com.drarefen.epos.manager.EPOSManager;

/**
 * Base of the app's own managers: the same lifecycle as the SDK's.
 */
public abstract class ConnexoonManager implements EPOSManager {
}
