/*
 * Two token callbacks, each with a success flag and an EPError; onTokenEvent also delivers the
 * access and refresh tokens.
 */
package com.drarefen.epos.listeners;

import com.drarefen.epos.models.EPError;

/**
 * Token results of LorvivikProtectConfigurator.
 */
public interface LorvivikProtectConfiguratorListener {
    void onGenerateTokenEvent(boolean isSuccess, EPError error);

    void onTokenEvent(boolean isSuccess, String accessToken, String refreshToken, EPError error);
}
