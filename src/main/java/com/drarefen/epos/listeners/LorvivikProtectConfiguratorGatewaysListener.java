/*
 * Reports the result of a gateway discovery: the discovered sites as EPLorvivikProtectSite objects
 * on success, or an EPError on failure.
 */
package com.drarefen.epos.listeners;

import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.EPLorvivikProtectSite;

import java.util.List;

/**
 * Sites found by LorvivikProtectConfigurator.startDiscoverGateways.
 */
public interface LorvivikProtectConfiguratorGatewaysListener {
    void onLorvivikProtectSitesDiscoveredSuccess(List<EPLorvivikProtectSite> sites);

    void onLorvivikProtectSitesDiscoveredError(EPError error);
}
