package com.drarefen.epos.configurator;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.OpenDoorsConfiguratorListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPOSManager;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.OpenDoorsDeviceCandidate;
import com.drarefen.epos.provider.configuration.opendoors.EPOpenDoorsProtocolRequest;

import org.json.JSONArray;

import java.util.List;

import kotlin.Unit;

/**
 * Pairs OpenDoors devices: the devices of an OpenDoors account, then the ones the user keeps, added to the setup and
 * to DeviceManager. One listener at a time, called on the main thread until {@link #unregisterListener()}.
 */
public class OpenDoorsConfigurator extends Configurator implements EPOSManager {
    private static final String TAG = OpenDoorsConfigurator.class.getSimpleName();
    private static OpenDoorsConfigurator sInstance;

    private OpenDoorsConfiguratorListener mListener;

    /**
     * Built on first use under the class lock, so every caller shares one instance and so one
     * listener.
     */
    public static synchronized OpenDoorsConfigurator getInstance() {
        if (sInstance == null) {
            sInstance = new OpenDoorsConfigurator();
        }
        return sInstance;
    }

    private OpenDoorsConfigurator() {
        // Runs once, since the constructor is private and only getInstance calls it.
        EPOSAgent.registerManager(this);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
        mListener = null;
    }

    /** Finds the devices of the account (its locks and bridges when asked), for the gateway gatewayId ("" for new). */
    public void startDiscoverWithLoginAndPassword(String login, String password, String gatewayId, boolean locks,
                                                  boolean bridges, OpenDoorsConfiguratorListener listener) {
        // Replaces any earlier listener. A request still running reports to this one, since the
        // callbacks read mListener only when they fire.
        mListener = listener;
        RequestKt.<List<OpenDoorsDeviceCandidate>>request(
                EPOpenDoorsProtocolRequest.discover(login, password, gatewayId, locks, bridges), candidates -> {
                    // Null after clear() or unregisterListener(). The result is then dropped, but
                    // the request itself is not cancelled.
                    if (mListener != null) {
                        mListener.deviceDiscoverSuccess(candidates);
                    }
                    return Unit.INSTANCE;
                }, (error, epError) -> failed(epError));
    }

    /** Adds the candidates to the setup; the listener gets their device URLs. */
    public void confirmDevices(List<OpenDoorsDeviceCandidate> candidates, OpenDoorsConfiguratorListener listener) {
        mListener = listener;
        RequestKt.<JSONArray>request(EPOpenDoorsProtocolRequest.confirm(candidates), devices -> {
            // Devices are added before the listener check, so they reach DeviceManager even when
            // nobody listens any more.
            List<String> deviceUrls = DeviceManager.getInstance().addDevices(devices);
            if (mListener != null) {
                mListener.deviceDiscoverFinish(deviceUrls);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> failed(epError));
    }

    /** The message, then the error code (e.g. AUTHENTICATION_FAILED for a wrong login). */
    private Unit failed(EPError epError) {
        // Logged even when no listener is left to hear about it.
        EPOSAgent.getLogger().e(TAG, "opendoors: " + epError);
        if (mListener != null) {
            mListener.deviceDiscoverFailed(epError.getDescription(), epError.getErrorCode());
        }
        return Unit.INSTANCE;
    }

    public void unregisterListener() {
        mListener = null;
    }
}
