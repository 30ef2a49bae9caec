package com.drarefen.epos.listeners;

import java.util.List;

/**
 * Result of an IO discovery (IOConfigurator).
 */
public interface IOConfiguratorDiscoverListener {
    /**
     * deviceUrls holds the URLs of the devices the discovery found.
     */
    void onIODiscoverSuccess(List<String> deviceUrls);

    void onIODiscoverFail(String message);

    void onIODiscoverServerError(String message);
}
