package com.drarefen.epos.configurator;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPOSManager;
import com.drarefen.epos.provider.configuration.hue.EPHueProtocolRequest;

import org.json.JSONArray;

import java.util.List;

import kotlin.Unit;

/**
 * Pairs Hue devices with a gateway: the Hue bridges on its network, then the lights of a bridge. The devices found are
 * added to DeviceManager before the listener hears of them, on the main thread.
 */
public class HueConfigurator extends Configurator implements EPOSManager {
    private static final String TAG = HueConfigurator.class.getSimpleName();
    /**
     * Made once by getInstance and never replaced, so it registers with EPOSAgent only once.
     */
    private static HueConfigurator sInstance;

    public interface HueConfiguratorListener {
        void onHueConfiguratorSuccess(HueConfigurator hueConfigurator, List<String> hueDevices);

        void onHueConfiguratorFailed(HueConfigurator hueConfigurator);
    }

    public static synchronized HueConfigurator getInstance() {
        if (sInstance == null) {
            sInstance = new HueConfigurator();
        }
        return sInstance;
    }

    private HueConfigurator() {
        EPOSAgent.registerManager(this);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
    }

    /** Finds the Hue bridges of the gateway's network. */
    public void startHueDiscoverWithListener(String gatewayId, HueConfiguratorListener listener) {
        discover(EPHueProtocolRequest.discoverBridges(gatewayId), listener);
    }

    /** Finds the lights of the bridge at bridgeAddress. */
    public void discoverHueDevices(String gatewayId, String bridgeAddress, HueConfiguratorListener listener) {
        discover(EPHueProtocolRequest.discoverDevices(gatewayId, bridgeAddress), listener);
    }

    private void discover(int requestId, final HueConfiguratorListener listener) {
        RequestKt.<JSONArray>request(requestId, devices -> {
            List<String> deviceUrls = DeviceManager.getInstance().addDevices(devices);
            // No device added counts as failure. The listener gets the same callback as when the
            // request fails.
            if (deviceUrls.isEmpty()) {
                listener.onHueConfiguratorFailed(this);
            } else {
                listener.onHueConfiguratorSuccess(this, deviceUrls);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "hue discovery: " + epError);
            listener.onHueConfiguratorFailed(this);
            return Unit.INSTANCE;
        });
    }
}
