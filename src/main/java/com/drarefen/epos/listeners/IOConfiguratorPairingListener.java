/*
 * One success and one error callback for each step of an IO key transfer: sending the system key,
 * discovering actuators (success gives their list), propagating the transfer key, and reverting to
 * a key.
 */
package com.drarefen.epos.listeners;

import java.util.List;

/**
 * The steps of an IO key transfer (IOConfigurator.startPropagateTransferKey).
 */
public interface IOConfiguratorPairingListener {
    void onSendSystemKeySuccess();

    void onSendSystemKeyError(String errorMessage);

    void onDiscoverActuactorsSuccess(List<String> actuators);

    void onDiscoverActuactorsFail(String errorMessage);

    void onPropagateTransferKeySuccess();

    void onPropagateTransferKeyFail(String errorMessage);

    void onRevertToKeySuccess();

    void onRevertToKeyError(String errorMessage);
}
