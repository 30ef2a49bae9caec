package com.drarefen.epos.configurator

import com.drarefen.epos.enums.BoxType
import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPSite
import com.drarefen.epos.provider.configuration.netatmo.EPNetatmoProtocolRequest
import org.json.JSONException
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.schedule

/**
 * Class used to configure the Netatmo system
 */
class EPNetatmoConfigurator : Configurator(), EPOSManager {
    //region Public methods
    companion object {
        /**
         * This is the prefix that startDiscoverDevices and addOrUpdateWebhook put in front of a
         * bare site id. Changing it changes the ids sent to the backend.
         */
        const val GATEWAY_PREFIX = "NETATMO-"

        /**
         * Instance of [EPNetatmoConfigurator] class
         */
        val instance by lazy { EPNetatmoConfigurator() }

        /**
         * [EPError] which is triggered in case of failure of Discover devices
         */
        val ERROR_DISCOVER_FAILED by lazy { createErrorDiscoverFailed() }

        /**
         * [EPError] which is triggered in case of no authentication url
         */
        val ERROR_NO_AUTHENTICATION_URL by lazy { createErrorNoAuthenticationUrl() }

        /**
         * [EPError] which is triggered in case of refresh token error
         */
        val ERROR_REFRESH_TOKEN_FAILED by lazy { createErrorRefreshTokenFailed() }

        /**
         * [EPError] which is triggered in case of invalid request
         */
        val ERROR_INVALID_REQUEST by lazy { createErrorInvalidRequest() }

        /**
         * [EPError] which is triggered in case of failed to add or update webhook
         */
        val ERROR_ADD_OR_UPDATE_WEBHOOK_FAILED by lazy { createErrorAddOrUpdateWebhookFailed() }
    }

    /**
     * Start the refreshing of token
     * @param listener [RefreshTokenListener] trigger which callback result
     */
    fun startRefreshToken(listener: RefreshTokenListener) {
        // A -1 id means no request was built, so ERROR_INVALID_REQUEST is reported and nothing is
        // sent. The elvis covers the whole chain, so it also fires if request yields null. A
        // failure after sending is reported as ERROR_REFRESH_TOKEN_FAILED, and its details are
        // dropped.
        EPNetatmoProtocolRequest.startRefreshToken().takeIf { it != -1 }?.request(
            { _: Any? -> listener.onSuccess() },
            { _, _ -> listener.onError(ERROR_REFRESH_TOKEN_FAILED) }
        ) ?: listener.onError(ERROR_INVALID_REQUEST)
    }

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
        // JSONException is declared because building the request may throw it. In that case the
        // exception reaches the caller and no listener callback runs.
        EPNetatmoProtocolRequest.startCreateAuthenticationURL(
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
        // The sites list is passed on exactly as request decodes it. Any failure after sending is
        // collapsed into ERROR_DISCOVER_FAILED, which loses the original error arguments.
        EPNetatmoProtocolRequest.startDiscoverGateways().takeIf { it != -1 }?.request(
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
        // Only completion matters here, so the success payload is discarded. A -1 id from request
        // building is reported as ERROR_INVALID_REQUEST rather than as a discovery failure.
        EPNetatmoProtocolRequest.startDiscoverGateway(candidateId).takeIf { it != -1 }?.request(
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
        // The device list reaches the listener late, on a background thread owned by a Timer
        // created for this call alone. Callers must not assume onSuccess runs on the thread that
        // started discovery.
        EPNetatmoProtocolRequest.startDiscoverNetatmoDevices(
            when {
                // An id that matches the pin template or already starts with "NETATMO-" is used
                // unchanged. Any other id is prefixed, for example "abc" becomes "NETATMO-abc".
                BoxType.NetatmoSystem.pinTemplate.matches(siteId) ||
                        siteId.startsWith(GATEWAY_PREFIX) -> siteId
                else -> "$GATEWAY_PREFIX${siteId}"
            }
        ).takeIf { it != -1 }?.request(
            { devices: List<String> ->
                // Report the devices only once the delay has elapsed
                Timer().schedule(TimeUnit.SECONDS.toMillis(delayInSecondsAfterDiscoverCompleted)) {
                    // With the default of 6 seconds, this fires 6000 ms after the list arrives. A
                    // negative delay makes Timer.schedule throw, and then the listener receives
                    // neither onSuccess nor onError.
                    listener.onSuccess(devices)
                }
            },
            { _, _ -> listener.onError(ERROR_DISCOVER_FAILED) }
        ) ?: listener.onError(ERROR_INVALID_REQUEST)
    }

    /**
     * Subscribe and or update the webhook
     * @param siteId Netatmo Id of the box
     * @param listener [AddOrUpdateWebhookListener] trigger which callback result
     */
    fun addOrUpdateWebhook(siteId: String, listener: AddOrUpdateWebhookListener) {
        // The prefix is always added here, with no pin-template or existing-prefix check as in
        // startDiscoverDevices. A siteId that already starts with "NETATMO-" is therefore sent
        // with the prefix twice, for example "NETATMO-NETATMO-abc".
        EPNetatmoProtocolRequest.addOrUpdateWebhook("$GATEWAY_PREFIX${siteId}")
            .takeIf { it != -1 }?.request(
                { _: Any? -> listener.onSuccess() },
                { _, _ -> listener.onError(ERROR_ADD_OR_UPDATE_WEBHOOK_FAILED) }
            ) ?: listener.onError(ERROR_INVALID_REQUEST)
    }

    /**
     * This class holds no per-session state, so there is nothing to clear.
     */
    override fun clear() {}

    /**
     * No setup is required; each method builds and sends its own request when called.
     */
    override fun initialize() {}
    //endregion

    //region JavaDoc

    /**
     * Interface for handle callback when requesting refresh token
     */
    interface RefreshTokenListener {
        /**
         * Method called in case of refresh token success
         */
        fun onSuccess()

        /**
         * Method called in case of refresh token error
         * @param epError [EPError] object which explains the error
         */
        fun onError(epError: EPError)
    }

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
     * Interface for handle callback when adding or updating webhook
     */
    interface AddOrUpdateWebhookListener {
        /**
         * Method called in case of webhook add or update success
         */
        fun onSuccess()

        /**
         * Method called in case of webhook add or update error
         * @param epError [EPError] object which explains the error
         */
        fun onError(epError: EPError)
    }
    //endregion
}
