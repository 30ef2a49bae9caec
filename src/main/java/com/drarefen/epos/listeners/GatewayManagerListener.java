package com.drarefen.epos.listeners;

/**
 * Changes of the gateways (GatewayManager).
 */
public interface GatewayManagerListener {
    /**
     * Neither callback says which gateway changed.
     */
    void onGatewayEvent();

    void onGatewaySyncFailedEvent();
}
