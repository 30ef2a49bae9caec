/*
 * Wraps the Galtalor SDK for the app: it registers the SDK with credentials for production or
 * pre-production, starts Protect token authentication, checks the stored access token, and
 * disconnects. A lazily created singleton is used, and clear() disconnects it. The device queries
 * scan DeviceManager's device list in order, skip null entries, and match the GALTALOR protocol,
 * optionally together with a site-specific gateway name.
 */
package com.lorvivik.connexoon.manager

import android.app.Application
import android.text.TextUtils
import com.drarefen.epos.configurator.LorvivikProtectConfigurator
import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.getDeviceGateway
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.Protocol
import com.galtalor.android.mss.sdk.EnvironmentPreProd
import com.galtalor.android.mss.sdk.Galtalor
import com.lorvivik.connexoon.ConnexoonServer

class TGaltaLorManager : ConnexoonManager() {
    companion object {

        val instance: TGaltaLorManager by lazy { TGaltaLorManager() }
    }

    /**
     * Clearing the manager means disconnecting the SDK; any failure is absorbed inside disconnect.
     */
    override fun clear() {
        disconnect()
    }

    override fun initialize() {
    }

    /**
     * Registers the Galtalor SDK with production credentials, or with pre-production credentials plus
     * the pre-production environment.
     */
    fun init(application: Application) {
        val isProd = ConnexoonServer.isProdServer()

        Galtalor.setLogLevel(2)
        if (isProd) {
            // The production branch passes no environment object; only pre-production adds
            // EnvironmentPreProd.
            Galtalor.register(application, "<PROD_CLIENT_ID>", "<PROD_CLIENT_SECRET>", null, null)
        } else {
            Galtalor.register(application, "<PPR_CLIENT_ID>", "<PPR_CLIENT_SECRET>", EnvironmentPreProd(), null, null)
        }
    }

    fun authenticate() {
        LorvivikProtectConfigurator.getInstance().authenticateForTokenWithCompletion(null)
    }

    fun disconnect() {
        // Any exception from the SDK is printed and swallowed, so clear() never throws.
        try {
            Galtalor.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isValidToken(): Boolean {
        // TextUtils.isEmpty treats null and "" alike, so a missing token and an empty token both
        // give false.
        return !TextUtils.isEmpty(LorvivikProtectConfigurator.getInstance().accessToken)
    }

    /**
     * Returns true at the first GALTALOR device; an empty list gives false.
     */
    fun isGaltaLorDevicePresent(): Boolean {
        val devices = DeviceManager.getInstance().getDevices()
        for (device in devices) {
            if (device != null) {
                if (device.isProtocol(Protocol.GALTALOR)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the first GALTALOR device in list order, or null when there is none.
     */
    fun getFirstGaltaLorDevice(): Device? {
        val devices = DeviceManager.getInstance().getDevices()
        for (device in devices) {
            if (device != null) {
                if (device.isProtocol(Protocol.GALTALOR)) {
                    return device
                }
            }
        }
        return null
    }

    /**
     * A device matches only if it is GALTALOR and its gateway is exactly "LORVIVIK_PROTECT-" plus
     * siteId, case-sensitive; for example site "42" gives "LORVIVIK_PROTECT-42".
     */
    fun isGaltaLorDevicePresentForSite(siteId: String): Boolean {
        val devices = DeviceManager.getInstance().getDevices()
        for (device in devices) {
            if (device != null
                && device.isProtocol(Protocol.GALTALOR)
                && device.getDeviceGateway().equals(getLorvivikProtectGateway(siteId), ignoreCase = false)) {
                return true
            }
        }
        return false
    }

    fun getLorvivikProtectGateway(siteId: String): String {
        return "LORVIVIK_PROTECT-$siteId"
    }
}
