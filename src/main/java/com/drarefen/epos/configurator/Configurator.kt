/*
 * Base class of the configurators that holds factory methods for their errors. Each call builds a
 * new EPError from a fixed code and a readable description. @JvmStatic lets the Java subclasses
 * call them as plain static methods, as IOConfigurator does with createErrorDiscoverFailed.
 */
package com.drarefen.epos.configurator

import com.drarefen.epos.models.EPError

/** Base of the configurators (pairing of devices and gateways): the errors they report. */
abstract class Configurator {

    companion object {
        @JvmStatic
        fun createErrorDiscoverFailed() = EPError("DISCOVER_FAILED", "The discovery failed")

        @JvmStatic
        fun createErrorInvalidRequest() = EPError("INVALID_REQUEST", "The request could not be sent")

        @JvmStatic
        fun createErrorNoAuthenticationUrl() = EPError("NO_AUTHENTICATION_URL", "No authentication URL was given")

        @JvmStatic
        fun createErrorRefreshTokenFailed() = EPError("REFRESH_TOKEN_FAILED", "The token could not be refreshed")

        @JvmStatic
        fun createErrorAddOrUpdateWebhookFailed() =
            EPError("ADD_OR_UPDATE_WEBHOOK_FAILED", "The webhook could not be added or updated")
    }
}
