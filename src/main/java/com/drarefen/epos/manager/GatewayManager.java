/*
 * Keeps the setup's gateways in memory and tells listeners when they change. loadInitData fills
 * the list from a login answer, and the Gateway* events from PollManager then update a known
 * gateway's alive, synchronization and update flags in place. An event about an unknown gateway,
 * or a function change, makes it read the whole list again from the server instead. The first
 * gateway of the list is the current one, whose features and loaded version the getters return.
 * Events only arrive once initialize has registered with PollManager, and clear drops the list and
 * version but keeps the listeners.
 */
package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.events.Event;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.EventListener;
import com.drarefen.epos.listeners.GatewayManagerListener;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.models.Feature;
import com.drarefen.epos.models.Gateway;
import com.drarefen.epos.provider.gateway.EPGatewayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * The gateways of the setup, kept up to date with the Gateway* events. The current gateway is the setup's first.
 * Listeners are called on the main thread.
 */
public class GatewayManager implements EPOSManager, EventListener {
    public static final String TAG = GatewayManager.class.getSimpleName();

    private static GatewayManager sInstance;

    private final List<Gateway> mGateways = new ArrayList<>();
    /**
     * A copy-on-write list, so a listener can register or unregister from inside a callback
     * without breaking the loop that is calling it.
     */
    private final List<GatewayManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private String mGatewayVersion;

    private GatewayManager() {
        // Registering with EPOSAgent lets its initializeManagers and clearManagers reach this
        // instance along with the other managers.
        EPOSAgent.registerManager(this);
    }

    public static synchronized GatewayManager getInstance() {
        if (sInstance == null) {
            sInstance = new GatewayManager();
        }
        return sInstance;
    }

    @Override
    public void initialize() {
        PollManager.getInstance().registerEventListener(this);
    }

    @Override
    public void clear() {
        // The listeners stay registered, so the screens that hold them keep hearing events after
        // the next login.
        PollManager.getInstance().unregisterEventListener(this);
        mGateways.clear();
        mGatewayVersion = null;
    }

    /** Called by InitManager with the answer of setup (its "gateways") or of setup/gateways. */
    public void loadInitData(String json) throws JSONException {
        // A body starting with "{" is the whole setup object, and its "gateways" array is read;
        // otherwise the body is the bare array. For example, "  [{...}]" trims to "[" and parses
        // as a JSONArray. A setup without "gateways" leaves the list empty.
        JSONArray array = json.trim().startsWith("{") ? new JSONObject(json).optJSONArray("gateways") : new JSONArray(json);
        List<Gateway> gateways = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            gateways.add(new Gateway(array.getJSONObject(i)));
        }
        // The old list is replaced only after every entry has parsed, so a JSONException from
        // getJSONObject leaves it untouched.
        mGateways.clear();
        mGateways.addAll(gateways);
    }

    /** Called by InitManager with the answer of setup/gateways/{id}/version for the current gateway. */
    public void loadVersion(String json) throws JSONException {
        // A missing "result" gives null rather than an empty string, so getGatewayVersion keeps
        // meaning "not loaded".
        mGatewayVersion = new JSONObject(json).optString("result", null);
    }

    /** The firmware version of the current gateway (null when not loaded). */
    public String getGatewayVersion() {
        return mGatewayVersion;
    }

    public Gateway getCurrentGateWay() {
        // The current gateway is null when the setup has no gateway, which makes pathOf in
        // InitManager skip the version request.
        return mGateways.isEmpty() ? null : mGateways.get(0);
    }

    public Gateway getGatewayById(String gatewayId) {
        for (Gateway gateway : mGateways) {
            // Gateways with a null id are skipped, and a null gatewayId matches none of them.
            if (gateway.getGateWayId() != null && gateway.getGateWayId().equals(gatewayId)) {
                return gateway;
            }
        }
        return null;
    }

    /** The features of the current gateway. */
    public List<Feature> getFeatures() {
        Gateway gateway = getCurrentGateWay();
        return gateway != null ? gateway.getFeatures() : Collections.emptyList();
    }

    /** Removes the gateway from the setup; once done, the listeners hear onGatewayEvent when notifyListeners. */
    public void detachGatewayWithId(final String gatewayId, final boolean notifyListeners) {
        // The gateway is removed from the list only after the server confirms. A failed request
        // only logs, so the list and the listeners are left as they were.
        RequestKt.request(EPGatewayRequest.detachGateway(gatewayId), answer -> {
            Gateway gateway = getGatewayById(gatewayId);
            if (gateway != null) {
                mGateways.remove(gateway);
            }
            if (notifyListeners) {
                notifyGatewayEvent();
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "detach " + gatewayId + " failed: " + epError);
            return Unit.INSTANCE;
        });
    }

    public void registerListener(GatewayManagerListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(GatewayManagerListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onEventReceived(EventPoll poll) {
        String name = poll.getEventName();
        // Events with a null name, or a name not starting with "Gateway", are ignored.
        if (name == null || !name.startsWith("Gateway")) {
            return;
        }
        Gateway gateway = getGatewayById(poll.getGatewayId());
        // A null gateway id on the event also counts as unknown and triggers a full refresh.
        if (gateway == null || "GatewayFunctionChangedEvent".equals(name)) {
            // A gateway not known yet, or whose functions changed: read the gateways again.
            refresh();
            return;
        }
        switch (name) {
            case "GatewayAliveEvent":
            case "GatewayBootEvent":
                gateway.setAlive(true);
                break;
            case "GatewayDownEvent":
                gateway.setAlive(false);
                break;
            case "GatewaySynchronizationStartedEvent":
                gateway.setSyncInProgress(true);
                break;
            case "GatewaySynchronizationEndedEvent":
                gateway.setSyncInProgress(false);
                break;
            case "GatewaySynchronizationFailedEvent":
                gateway.setSyncInProgress(false);
                for (GatewayManagerListener listener : new ArrayList<>(mListeners)) {
                    listener.onGatewaySyncFailedEvent();
                }
                // This returns before notifyGatewayEvent, so a failed sync gives listeners only
                // onGatewaySyncFailedEvent and not onGatewayEvent.
                return;
            case "GatewayUpdateEvent":
                gateway.setUpdateStatus(Gateway.UpdateStatus.fromString(poll.getJson().optString("updateStatus")));
                break;
            default:
                // Any other Gateway* event changes nothing and notifies nobody.
                return;
        }
        notifyGatewayEvent();
    }

    @Override
    public void onEventReceived(Event event) {
    }

    /** Reads the gateways again (GET setup/gateways), then tells the listeners. */
    private void refresh() {
        RequestKt.<List<Gateway>>request(EPGatewayRequest.getGateways(), gateways -> {
            // The fresh answer replaces the whole list. On failure the old list stays and the
            // listeners hear nothing.
            mGateways.clear();
            mGateways.addAll(gateways);
            notifyGatewayEvent();
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "gateways not read: " + epError);
            return Unit.INSTANCE;
        });
    }

    private void notifyGatewayEvent() {
        for (GatewayManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onGatewayEvent();
        }
    }
}
