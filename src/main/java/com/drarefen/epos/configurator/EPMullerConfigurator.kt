package com.drarefen.epos.configurator

import com.drarefen.epos.enums.BoxType
import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPSite
import com.drarefen.epos.provider.configuration.muller.EPMullerProtocolRequest
import org.json.JSONException
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.schedule

/**
 * Class used to configure the Muller system
 */
class EPMullerConfigurator private constructor() : Configurator(), EPOSManager {

    companion object {
        val GATEWAY_PREFIX = "NETATMO_MULLER-"

        /**
         * Instance of [EPMullerConfigurator] class
         */
        val instance by lazy { EPMullerConfigurator() }

        /**
         * [EPError] which is triggered in case of failure of Discover devices
         */
        val ERROR_DISCOVER_FAILED by lazy { createErrorDiscoverFailed() }

        /**
         * [EPError] which is triggered in case of invalid request
         */
        val ERROR_INVALID_REQUEST by lazy { createErrorInvalidRequest() }

        /**
         * [EPError] which is triggered in case of no authentication url
         */
        val ERROR_NO_AUTHENTICATION_URL by lazy { createErrorNoAuthenticationUrl() }

    }

    //region Public methods

    /**
     * Start the creation of the authentication url
     * @param redirectUrl redirection url for OAuth
     * @param applicationId application id which will be used (optional)
     * @param listener [AuthenticationUrlListener] trigger which callback result
     */
    @Throws(JSONException::class)
    fun createAuthenticationUrl(
        redirectUrl: String,
        applicationId: String?,
        listener: AuthenticationUrlListener
    ) {
        // A -1 id means the request could not be built, so it is never sent. The elvis covers the
        // whole chain, so ERROR_INVALID_REQUEST is also reported if request itself yields null. A
        // failure after sending is reported as ERROR_NO_AUTHENTICATION_URL instead.
        EPMullerProtocolRequest.startCreateAuthenticationURL(
            redirectUrl,
            applicationId
        ).takeIf { it != -1 }?.request(
            { authenticationUrl: String -> listener.onSuccess(authenticationUrl) },
            { _, _ -> listener.onError(ERROR_NO_AUTHENTICATION_URL) }
        ) ?: listener.onError(ERROR_INVALID_REQUEST)
    }

    /**
     * Start the discovering of gateways
     * @param listener [DiscoverGatewaysListener] trigger which callback result
     */
    fun startDiscoverGateways(listener: DiscoverGatewaysListener) {
        // The error arguments from the failed request are dropped. Every failure after sending is
        // reported as ERROR_DISCOVER_FAILED, and a -1 id is reported as ERROR_INVALID_REQUEST.
        EPMullerProtocolRequest.startDiscoverGateways().takeIf { it != -1 }?.request(
            { sites: List<EPSite> -> listener.onSuccess(sites) },
            { _, _ -> listener.onError(ERROR_DISCOVER_FAILED) }
        ) ?: listener.onError(ERROR_INVALID_REQUEST)
    }

    /**
     * Start or resume the discovering of [candidateId] gateway
     * @param candidateId Netatmo Id of the box
     * @param listener [DiscoverGatewayListener] trigger which callback result
     */
    fun startDiscoverGateway(candidateId: String, listener: DiscoverGatewayListener) {
        // The success payload is ignored; only completion is reported. The same call either starts
        // or resumes discovery of the candidate.
        EPMullerProtocolRequest.startDiscoverGateway(candidateId).takeIf { it != -1 }?.request(
            { _: Any? -> listener.onSuccess() },
            { _, _ -> listener.onError(ERROR_DISCOVER_FAILED) }
        ) ?: listener.onError(ERROR_INVALID_REQUEST)
    }

    /**
     * Start the device discovery of [siteId]
     * @param siteId Netatmo Id of the box
     * @param delayInSecondsAfterDiscoverCompleted Number of seconds to wait after the discovery is
     * finished
     * @param listener [DiscoverDevices] trigger which callback result
     */
    fun startDiscoverDevices(
        siteId: String,
        delayInSecondsAfterDiscoverCompleted: Long = 6L,
        listener: DiscoverDevices
    ) {
        // Success is reported late, on a new Timer thread rather than the caller's thread. Each
        // call creates its own Timer, so listeners must be safe to call from a background thread.
        EPMullerProtocolRequest.startDiscoverMullerDevices(
            when {
                // Ids that match the pin template or already carry the prefix are passed as they
                // are. Any other id gets the prefix, for example "1234" becomes
                // "NETATMO_MULLER-1234". This keeps an id from being prefixed twice.
                BoxType.MullerByNetatmoSystem.pinTemplate.matches(siteId) ||
                        siteId.startsWith(GATEWAY_PREFIX) -> siteId
                else -> "$GATEWAY_PREFIX${siteId}"
            }
        ).takeIf { it != -1 }?.request(
            { devices: List<String> ->
                // Report the devices only once the delay has elapsed
                Timer().schedule(TimeUnit.SECONDS.toMillis(delayInSecondsAfterDiscoverCompleted)) {
                    // With the default delay of 6 seconds, this runs 6000 ms after the device list
                    // arrives. A negative delay makes Timer.schedule throw inside the success
                    // callback, so onSuccess is then never called.
                    listener.onSuccess(devices)
                }
            },
            { _, _ -> listener.onError(ERROR_DISCOVER_FAILED) }
        ) ?: listener.onError(ERROR_INVALID_REQUEST)
    }

    /**
     * The configurator keeps no state of its own, so there is nothing to reset.
     */
    override fun clear() {}

    /**
     * The configurator needs no setup before use; every call builds its own request.
     */
    override fun initialize() {}
    //endregion

    //region JavaDoc

    /**
     * Interface for handle callback when requesting Authentication url
     */
    interface AuthenticationUrlListener {
        /**
         * Method called in case of authentication url success
         */
        fun onSuccess(authenticationUrl: String)

        /**
         * Method called in case of authentication url error
         * @param epError [EPError] object which explains the error
         */
        fun onError(epError: EPError)
    }

    /**
     * Interface for handle callback when requesting discover gateways
     */
    interface DiscoverGatewaysListener {
        /**
         * Method called in case of discover gateways success
         */
        fun onSuccess(sites: List<EPSite>)

        /**
         * Method called in case of discover gateways error
         * @param epError [EPError] object which explains the error
         */
        fun onError(epError: EPError)
    }

    /**
     * Interface for handle callback when requesting discover gateway
     */
    interface DiscoverGatewayListener {
        /**
         * Method called in case of discover gateway success
         */
        fun onSuccess()

        /**
         * Method called in case of discover gateway error
         * @param epError [EPError] object which explains the error
         */
        fun onError(epError: EPError)
    }

    /**
     * Interface for handle callback when requesting discover devices
     */
    interface DiscoverDevices {
        /**
         * Method called in case of action success
         */
        fun onSuccess(devices: List<String>)

        /**
         * Method called in case of action error
         * @param epError [EPError] object which explains the error
         */
        fun onError(epError: EPError)
    }
    //endregion
}
