package com.drarefen.epos.configurator;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.IOConfiguratorDiscoverListener;
import com.drarefen.epos.listeners.IOConfiguratorPairingListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPOSManager;
import com.drarefen.epos.provider.configuration.io.EPIOProtocolRequest;

import org.json.JSONArray;

import java.util.List;

import kotlin.Unit;

/**
 * Pairs io devices with a gateway: discovery of the actuators (directly or through a one-way remote controller) and
 * sensors in pairing mode, and transfer of the io key. The devices found are added to DeviceManager before the
 * listener hears of them. Listeners are called on the main thread.
 */
public class IOConfigurator extends Configurator implements EPOSManager {
    private static final String TAG = IOConfigurator.class.getSimpleName();
    private static IOConfigurator sInstance;

    public static synchronized IOConfigurator getInstance() {
        if (sInstance == null) {
            sInstance = new IOConfigurator();
        }
        return sInstance;
    }

    private IOConfigurator() {
        EPOSAgent.registerManager(this);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
    }

    public void startIODiscover(String gatewayId, IOConfiguratorDiscoverListener listener) {
        discover(EPIOProtocolRequest.discoverActuators(gatewayId), listener);
    }

    public void startIODiscoverUsingOneWayRemoteController(String gatewayId, IOConfiguratorDiscoverListener listener) {
        discover(EPIOProtocolRequest.discoverActuatorsUsingOneWayRemoteController(gatewayId), listener);
    }

    public void startIOSensorDiscover(String gatewayId, IOConfiguratorDiscoverListener listener) {
        discover(EPIOProtocolRequest.discoverSensors(gatewayId), listener);
    }

    /** No device found: onIODiscoverFail; the request failed: onIODiscoverServerError. */
    private void discover(int requestId, final IOConfiguratorDiscoverListener listener) {
        RequestKt.<JSONArray>request(requestId, devices -> {
            List<String> deviceUrls = DeviceManager.getInstance().addDevices(devices);
            if (deviceUrls.isEmpty()) {
                listener.onIODiscoverFail(createErrorDiscoverFailed().getDescription());
            } else {
                listener.onIODiscoverSuccess(deviceUrls);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "io discovery: " + epError);
            listener.onIODiscoverServerError(epError.getDescription());
            return Unit.INSTANCE;
        });
    }

    /**
     * The gateway takes the io key of the remote controller in transfer mode; once done, it sends its own key to the
     * devices in pairing mode when sendSystemKey, and discovers the actuators when discoverActuators.
     */
    public void startPropagateTransferKey(final String gatewayId, final boolean discoverActuators,
                                          final boolean sendSystemKey, final IOConfiguratorPairingListener listener) {
        RequestKt.request(EPIOProtocolRequest.propagateTransferKey(gatewayId), ok -> {
            listener.onPropagateTransferKeySuccess();
            if (sendSystemKey) {
                RequestKt.request(EPIOProtocolRequest.sendSystemKey(gatewayId), sent -> {
                    listener.onSendSystemKeySuccess();
                    return Unit.INSTANCE;
                }, (error, epError) -> {
                    listener.onSendSystemKeyError(epError.getDescription());
                    return Unit.INSTANCE;
                });
            }
            if (discoverActuators) {
                RequestKt.<JSONArray>request(EPIOProtocolRequest.discoverActuators(gatewayId), devices -> {
                    listener.onDiscoverActuactorsSuccess(DeviceManager.getInstance().addDevices(devices));
                    return Unit.INSTANCE;
                }, (error, epError) -> {
                    listener.onDiscoverActuactorsFail(epError.getDescription());
                    return Unit.INSTANCE;
                });
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "io key transfer: " + epError);
            listener.onPropagateTransferKeyFail(epError.getDescription());
            return Unit.INSTANCE;
        });
    }
}
