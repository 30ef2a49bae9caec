package com.drarefen.epos.configurator;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.LorvivikProtectConfiguratorDevicesListener;
import com.drarefen.epos.listeners.LorvivikProtectConfiguratorGatewaysListener;
import com.drarefen.epos.listeners.LorvivikProtectConfiguratorListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPOSManager;
import com.drarefen.epos.models.EPLorvivikProtectSite;
import com.drarefen.epos.provider.configuration.lorvivikprotect.EPLorvivikProtectProtocolRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Links a Lorvivik Protect account to the setup: the account's token (kept by the server for the setup; the last one
 * is kept here for the camera views), its sites (gateways "LORVIVIK_PROTECT-<siteId>") and their devices, added to
 * DeviceManager. Listeners are called on the main thread.
 */
public class LorvivikProtectConfigurator extends Configurator implements EPOSManager {
    private static final String TAG = LorvivikProtectConfigurator.class.getSimpleName();
    private static LorvivikProtectConfigurator sInstance;

    /**
     * Both tokens are replaced by each successful token request. They are null before the first
     * one and after clear.
     */
    private String mAccessToken;
    private String mRefreshToken;
    /** The listeners of the discoveries in progress. */
    private final List<LorvivikProtectConfiguratorGatewaysListener> mGatewaysListeners = new ArrayList<>();
    /**
     * A listener is in its list only while its discovery is pending and it has not been
     * unregistered.
     */
    private final List<LorvivikProtectConfiguratorDevicesListener> mDevicesListeners = new ArrayList<>();

    public static synchronized LorvivikProtectConfigurator getInstance() {
        if (sInstance == null) {
            sInstance = new LorvivikProtectConfigurator();
        }
        return sInstance;
    }

    private LorvivikProtectConfigurator() {
        EPOSAgent.registerManager(this);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
        mAccessToken = null;
        mRefreshToken = null;
        // Emptying the lists means discoveries still pending at logout report to nobody.
        mGatewaysListeners.clear();
        mDevicesListeners.clear();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    private void keepTokens(JSONObject tokens) {
        // A missing key gives null instead of throwing.
        mAccessToken = tokens.optString("accessToken", null);
        mRefreshToken = tokens.optString("refreshToken", null);
    }

    /** Gets a token for the account: onGenerateTokenEvent, then onTokenEvent with the token. */
    public void authenticateForTokenWithLogin(String login, String password,
                                              final LorvivikProtectConfiguratorListener listener) {
        RequestKt.<JSONObject>request(EPLorvivikProtectProtocolRequest.generateToken(login, password), tokens -> {
            // The tokens are stored before the listener runs, so the getters return the new ones
            // from inside the callbacks.
            keepTokens(tokens);
            listener.onGenerateTokenEvent(true, null);
            // On success both events fire; on failure only onGenerateTokenEvent does.
            listener.onTokenEvent(true, mAccessToken, mRefreshToken, null);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "token: " + epError);
            listener.onGenerateTokenEvent(false, epError);
            return Unit.INSTANCE;
        });
    }

    /** Reads the setup's token again (the server refreshes it when it expired); listener, when given, gets it. */
    public void authenticateForTokenWithCompletion(final LorvivikProtectConfiguratorListener listener) {
        RequestKt.<JSONObject>request(EPLorvivikProtectProtocolRequest.getToken(), tokens -> {
            keepTokens(tokens);
            if (listener != null) {
                listener.onTokenEvent(true, mAccessToken, mRefreshToken, null);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "token: " + epError);
            if (listener != null) {
                listener.onTokenEvent(false, null, null, epError);
            }
            return Unit.INSTANCE;
        });
    }

    /** Finds the sites of the account; listener hears of them unless unregistered before. */
    public void startDiscoverGateways(final LorvivikProtectConfiguratorGatewaysListener listener) {
        // Added before the request so that unregistering during it works. remove returns false
        // once the listener was unregistered or cleared, and then the result is dropped.
        mGatewaysListeners.add(listener);
        RequestKt.<List<EPLorvivikProtectSite>>request(EPLorvivikProtectProtocolRequest.discoverSites(), sites -> {
            if (mGatewaysListeners.remove(listener)) {
                listener.onLorvivikProtectSitesDiscoveredSuccess(sites);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            if (mGatewaysListeners.remove(listener)) {
                listener.onLorvivikProtectSitesDiscoveredError(epError);
            }
            return Unit.INSTANCE;
        });
    }

    public void unregisterDiscoverGatewaysListener(LorvivikProtectConfiguratorGatewaysListener listener) {
        mGatewaysListeners.remove(listener);
    }

    /** Adds the devices of the site siteId to the setup; listener hears of them unless unregistered before. */
    public void startDiscoverDevices(String siteId, final LorvivikProtectConfiguratorDevicesListener listener) {
        mDevicesListeners.add(listener);
        RequestKt.<JSONArray>request(EPLorvivikProtectProtocolRequest.discoverDevices(siteId), devices -> {
            // The devices are added to the setup even when the listener was unregistered in the
            // meantime.
            List<String> deviceUrls = DeviceManager.getInstance().addDevices(devices);
            if (mDevicesListeners.remove(listener)) {
                listener.onLorvivikProtectDevicesDiscoverySuccess(deviceUrls);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            if (mDevicesListeners.remove(listener)) {
                listener.onLorvivikProtectDevicesDiscoveryError(epError);
            }
            return Unit.INSTANCE;
        });
    }

    public void unregisterDiscoverDevicesListener(LorvivikProtectConfiguratorDevicesListener listener) {
        mDevicesListeners.remove(listener);
    }
}
