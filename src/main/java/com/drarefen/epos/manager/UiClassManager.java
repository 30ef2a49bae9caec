package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.agent.EposConfig;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.uiclass.UiClass;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The UI classes of the setup (Siren, ContactSensor, RollerShutter...): one per uiClass name of the devices, built by
 * the configured UiClassFactory, each holding its devices. Rebuilt by DeviceManager whenever its devices change.
 */
public class UiClassManager implements EPOSManager {
    private static final String TAG = UiClassManager.class.getSimpleName();
    private static UiClassManager sInstance;

    /**
     * Insertion order keeps the names in the order they first appear among the devices. A null
     * value marks a name the factory refused.
     */
    private final Map<String, UiClass> mUiClasses = new LinkedHashMap<>();

    public static synchronized UiClassManager getInstance() {
        if (sInstance == null) {
            sInstance = new UiClassManager();
        }
        return sInstance;
    }

    private UiClassManager() {
        EPOSAgent.registerManager(this);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
        mUiClasses.clear();
    }

    /** Builds the UI classes of these devices (DeviceManager, after each change of its devices). */
    void loadDevices(List<Device> devices) {
        // Cleared before the config check, so without a config the manager ends up empty.
        mUiClasses.clear();
        EposConfig config = EPOSAgent.getConfig();
        if (config == null) {
            return;
        }
        for (Device device : devices) {
            String name = device.getUiClassName();
            UiClass uiClass = mUiClasses.get(name);
            // get gives null both for an unseen name and for a refused one. containsKey tells the
            // two apart.
            if (uiClass == null && !mUiClasses.containsKey(name)) {
                try {
                    // The device type of the first device with this name decides the class for
                    // every device of that name.
                    uiClass = config.getUiClassFactory().getUiClass(name, device.getDeviceType());
                } catch (Exception e) {
                    EPOSAgent.getLogger().w(TAG, "no ui class " + name + ": " + e);
                }
                // A name the factory refused stays null, so it is not asked again.
                mUiClasses.put(name, uiClass);
            }
            if (uiClass != null) {
                uiClass.addDevice(device);
            }
        }
    }

    /** The UI class of this name (e.g. "Siren"), or null when no device of the setup has it. */
    public UiClass getUiClassByName(String name) {
        // This also gives null for a name the factory refused.
        return mUiClasses.get(name);
    }
}
