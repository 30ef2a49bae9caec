/*
 * Discovery callbacks: the candidates found, a failure with an error code and message, and a
 * finishing call that delivers device URLs as strings.
 */
package com.drarefen.epos.listeners;

import com.drarefen.epos.models.OpenDoorsDeviceCandidate;

import java.util.List;

/**
 * Discovery and confirmation results of OpenDoorsConfigurator.
 */
public interface OpenDoorsConfiguratorListener {
    void deviceDiscoverSuccess(List<OpenDoorsDeviceCandidate> candidates);

    void deviceDiscoverFailed(String errorCode, String errorMessage);

    void deviceDiscoverFinish(List<String> devicesURL);
}
