package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.agent.EposConfig;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.AlternativeControllablesListener;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.provider.device.EPDeviceRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The devices of the setup: built from the Setup data by the configured DeviceFactory, kept up to date by the device
 * events (DeviceStateChangedEvent, DeviceCreatedEvent, DeviceUpdatedEvent, DeviceRemovedEvent), and changed on the
 * server (label, controllable, metadata, deletion). Listeners are called on the main thread.
 */
public class DeviceManager extends ListenedManager<DeviceManagerListener> {
    private static final String TAG = DeviceManager.class.getSimpleName();
    private static DeviceManager sInstance;

    /**
     * Keyed by device URL, in the order the devices came. mSortedDevices holds the same devices
     * and is rebuilt by sortDevices after every change here.
     */
    private final Map<String, Device> mDevices = new LinkedHashMap<>();
    private final List<Device> mSortedDevices = new ArrayList<>();
    private final List<AlternativeControllablesListener> mAlternativeControllablesListeners = new ArrayList<>();
    /** The devices of each execution in progress (ExecutionRegisteredEvent), by execution id. */
    private final Map<String, List<String>> mExecutionDevices = new HashMap<>();

    public static synchronized DeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceManager();
        }
        return sInstance;
    }

    private DeviceManager() {
    }

    @Override
    public void clear() {
        super.clear();
        mDevices.clear();
        mAlternativeControllablesListeners.clear();
        mExecutionDevices.clear();
        // Sorting the now empty map also empties mSortedDevices and the devices handed to
        // UiClassManager.
        sortDevices();
    }

    /**
     * Called by InitManager with the answer of setup: takes its "devices".
     */
    public void loadInitData(String json) throws JSONException {
        // Without "devices", optJSONArray gives null; addDevices then adds nothing, so the setup
        // ends with no device.
        JSONArray devices = new JSONObject(json).optJSONArray("devices");
        // Cleared first, so devices gone from the setup do not stay.
        mDevices.clear();
        addDevices(devices);
    }

    /**
     * Builds the devices of a JSON array of Device and adds them (replacing the ones of the same URL); returns their
     * URLs. A device the factory cannot build is skipped.
     */
    public List<String> addDevices(JSONArray devices) {
        List<String> urls = new ArrayList<>();
        // A null array is read as empty and gives an empty list of URLs.
        for (int i = 0; devices != null && i < devices.length(); i++) {
            Device device = buildDevice(devices.optJSONObject(i));
            if (device != null) {
                // A device with an existing URL replaces the old one and keeps its place in the
                // insertion order.
                mDevices.put(device.getDeviceUrl(), device);
                urls.add(device.getDeviceUrl());
            }
        }
        // One sort for the whole batch, even when nothing was added.
        sortDevices();
        return urls;
    }

    private Device buildDevice(JSONObject json) {
        try {
            EposConfig config = EPOSAgent.getConfig();
            return config.getDeviceFactory().getDevice(json);
        } catch (Exception e) {
            EPOSAgent.getLogger().w(TAG, "device skipped: " + e);
            return null;
        }
    }

    private void sortDevices() {
        mSortedDevices.clear();
        mSortedDevices.addAll(mDevices.values());
        EposConfig config = EPOSAgent.getConfig();
        // Without a config the sorted list stays in insertion order, and UiClassManager is still
        // given it.
        if (config != null) {
            Collections.sort(mSortedDevices, config.getDeviceComparator());
        }
        UiClassManager.getInstance().loadDevices(mSortedDevices);
    }

    public Device getDeviceByUrl(String deviceUrl) {
        return deviceUrl == null ? null : mDevices.get(deviceUrl);
    }

    /** The devices of the setup, in the order of the configured device comparator. */
    public List<Device> getDevices() {
        // The same list object is refilled in place at each change, so a caller holding it sees
        // the new content.
        return mSortedDevices;
    }

    /** The devices of the setup by URL, in the order they came. */
    public Collection<Device> getAllSetupDevices() {
        return mDevices.values();
    }

    public void registerAlternativeControllablesListener(AlternativeControllablesListener listener) {
        if (!mAlternativeControllablesListeners.contains(listener)) {
            mAlternativeControllablesListeners.add(listener);
        }
    }

    public void unregisterAlternativeControllablesListener(AlternativeControllablesListener listener) {
        mAlternativeControllablesListeners.remove(listener);
    }

    /**
     * Asks the server which controllables the device can take; the answer (empty when the request fails) goes to the
     * alternative controllables listeners.
     */
    public void requestAlternativeControllables(final String deviceUrl) {
        RequestKt.<List<String>>request(EPDeviceRequest.getAlternativeControllables(deviceUrl), list -> {
            notifyAlternativeControllables(deviceUrl, list);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "alternative controllables of " + deviceUrl + ": " + epError);
            // On failure the listeners still get an answer: an empty list.
            notifyAlternativeControllables(deviceUrl, new ArrayList<>());
            return Unit.INSTANCE;
        });
    }

    private void notifyAlternativeControllables(String deviceUrl, List<String> list) {
        for (AlternativeControllablesListener listener : new ArrayList<>(mAlternativeControllablesListeners)) {
            listener.onAlternativeControllablesReceived(deviceUrl, list);
        }
    }

    /** Renames the device on the server; the device takes the label once the server accepted it. */
    public void updateDeviceLabel(final String deviceUrl, final String label) {
        // Offline, the change is applied locally and the listeners are told at once.
        if (EPOSAgent.isOffLine()) {
            Device device = getDeviceByUrl(deviceUrl);
            if (device != null) {
                device.setLabel(label);
            }
            notifyDeviceUpdated(deviceUrl);
            return;
        }
        // Online, the label changes locally only after the server accepted it, and no listener is
        // told here.
        RequestKt.request(EPDeviceRequest.updateLabel(deviceUrl, label), ok -> {
            Device device = getDeviceByUrl(deviceUrl);
            if (device != null) {
                device.setLabel(label);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> logError("label of " + deviceUrl, epError));
    }

    /**
     * Gives the device another controllable on the server (another kind of device); the DeviceUpdatedEvent that
     * follows rebuilds it.
     */
    public void updateDeviceControllable(final String deviceUrl, final String controllableName) {
        if (EPOSAgent.isOffLine()) {
            Device device = getDeviceByUrl(deviceUrl);
            if (device != null) {
                device.setControllable(controllableName);
            }
            notifyDeviceUpdated(deviceUrl);
            return;
        }
        // Online, nothing changes locally; the device stays as it is until the DeviceUpdatedEvent.
        RequestKt.request(EPDeviceRequest.updateControllableName(deviceUrl, controllableName), ok -> Unit.INSTANCE,
                (error, epError) -> logError("controllable of " + deviceUrl, epError));
    }

    /** Stores the app's metadata (a JSON text) on the device, on the server then locally. */
    public void setDeviceMetadata(final Device device, final String metadataJson) {
        if (EPOSAgent.isOffLine()) {
            device.setMetadata(metadataJson);
            notifyDeviceUpdated(device.getDeviceUrl());
            return;
        }
        RequestKt.request(EPDeviceRequest.updateMetadata(device.getDeviceUrl(), metadataJson), ok -> {
            device.setMetadata(metadataJson);
            return Unit.INSTANCE;
        }, (error, epError) -> logError("metadata of " + device.getDeviceUrl(), epError));
    }

    /** Removes the device from the setup; listeners hear of it with the DeviceRemovedEvent. */
    public void deleteDevice(final String deviceUrl) {
        if (EPOSAgent.isOffLine()) {
            removeDevice(deviceUrl);
            return;
        }
        // The device stays in the setup until the DeviceRemovedEvent comes.
        RequestKt.request(EPDeviceRequest.deleteDevice(deviceUrl), ok -> Unit.INSTANCE,
                (error, epError) -> logError("deletion of " + deviceUrl, epError));
    }

    public void deleteSensor(String deviceUrl, String gatewayId) {
        deleteSensor(deviceUrl, gatewayId, false);
    }

    /**
     * Removes the sensor from its gateway; with force, even when the sensor does not answer. Listeners hear of it with
     * the DeviceRemovedEvent.
     */
    public void deleteSensor(final String deviceUrl, String gatewayId, boolean force) {
        if (EPOSAgent.isOffLine()) {
            removeDevice(deviceUrl);
            return;
        }
        RequestKt.request(EPDeviceRequest.deleteSensor(deviceUrl, gatewayId, force), ok -> Unit.INSTANCE,
                (error, epError) -> logError("deletion of " + deviceUrl, epError));
    }

    /** Stops the running executions of a 4T device (one that runs a cycle). */
    public void stop4TDeviceExecution(String deviceUrl) {
        Device device = getDeviceByUrl(deviceUrl);
        if (device != null) {
            device.stopCurrentExecution();
        }
    }

    private void removeDevice(String deviceUrl) {
        // Sorting again only when a device was really removed; the listeners are told even for an
        // unknown URL.
        if (mDevices.remove(deviceUrl) != null) {
            sortDevices();
        }
        for (DeviceManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onDeviceRemoved(deviceUrl);
        }
    }

    private void notifyDeviceUpdated(String deviceUrl) {
        for (DeviceManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onDeviceUpdated(deviceUrl);
        }
    }

    /** Tells the listeners that the executions of these devices changed (DashboardManager's current executions). */
    void notifyDevicesEvent(List<String> deviceUrls) {
        for (DeviceManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onDeviceEvent(deviceUrls);
        }
    }

    @Override
    public void onEventReceived(EventPoll poll) {
        String name = poll.getEventName();
        String deviceUrl = poll.getDeviceUrl();
        if ("DeviceStateChangedEvent".equals(name)) {
            onDeviceStateChanged(deviceUrl, poll.getJson().optJSONArray("deviceStates"));
        } else if ("DeviceCreatedEvent".equals(name) || "DeviceUpdatedEvent".equals(name)) {
            final boolean created = "DeviceCreatedEvent".equals(name);
            // The event carries only the URL: the device is fetched, then built anew (its kind may have changed).
            RequestKt.<JSONObject>request(EPDeviceRequest.getDevice(deviceUrl), json -> {
                Device device = buildDevice(json);
                // When the factory cannot build it, the previous device (if any) stays and no
                // listener is told.
                if (device != null) {
                    // Keyed by the event's URL, not the one the built device reports.
                    mDevices.put(deviceUrl, device);
                    sortDevices();
                    for (DeviceManagerListener listener : new ArrayList<>(mListeners)) {
                        if (created) {
                            listener.onDeviceCreated(deviceUrl);
                        } else {
                            listener.onDeviceUpdated(deviceUrl);
                        }
                    }
                }
                return Unit.INSTANCE;
            }, (error, epError) -> logError("device " + deviceUrl, epError));
        } else if ("DeviceRemovedEvent".equals(name)) {
            removeDevice(deviceUrl);
        } else if ("ExecutionRegisteredEvent".equals(name)) {
            List<String> urls = new ArrayList<>();
            JSONArray actions = poll.getJson().optJSONArray("actions");
            for (int i = 0; actions != null && i < actions.length(); i++) {
                JSONObject action = actions.optJSONObject(i);
                if (action != null) {
                    // An action without "deviceURL" gives "", which matches no device when the
                    // execution ends.
                    urls.add(action.optString("deviceURL"));
                }
            }
            // Kept until an ExecutionStateChangedEvent with COMPLETED or FAILED for this id.
            mExecutionDevices.put(poll.getExecId(), urls);
        } else if ("ExecutionStateChangedEvent".equals(name)) {
            String state = poll.getJson().optString("newState");
            if ("COMPLETED".equals(state) || "FAILED".equals(state)) {
                onExecutionEnded(poll.getExecId(), poll.getJson().optJSONArray("failedCommands"));
            }
        }
    }

    /** Each device of the execution keeps the failure type of its failed command, or NO_FAILURE. */
    private void onExecutionEnded(String execId, JSONArray failedCommands) {
        // All devices of the execution are reset first, then the failed commands overwrite their
        // own devices. Swapping the two loops would erase the failures. An id never registered
        // only applies the failed commands.
        List<String> urls = mExecutionDevices.remove(execId);
        for (int i = 0; urls != null && i < urls.size(); i++) {
            Device device = getDeviceByUrl(urls.get(i));
            if (device != null) {
                device.setFailureType("NO_FAILURE");
            }
        }
        for (int i = 0; failedCommands != null && i < failedCommands.length(); i++) {
            JSONObject failed = failedCommands.optJSONObject(i);
            Device device = failed == null ? null : getDeviceByUrl(failed.optString("deviceURL"));
            if (device != null) {
                device.setFailureType(failed.optString("failureType"));
            }
        }
    }

    private void onDeviceStateChanged(String deviceUrl, JSONArray array) {
        List<DeviceState> states = new ArrayList<>();
        // Entries that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject state = array.optJSONObject(i);
            if (state != null) {
                states.add(new DeviceState(state));
            }
        }
        updateDeviceStates(deviceUrl, states);
    }

    /** Gives the device these states and tells the listeners (a DeviceStateChangedEvent, or a command run offline). */
    void updateDeviceStates(String deviceUrl, List<DeviceState> states) {
        Device device = getDeviceByUrl(deviceUrl);
        // Nothing is told for a device not in the setup.
        if (device == null) {
            return;
        }
        device.updateStates(states);
        for (DeviceManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onDeviceStateChanged(deviceUrl, states);
        }
    }
}
