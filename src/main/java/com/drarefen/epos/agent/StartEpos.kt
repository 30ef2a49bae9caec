/*
 * Builds a configuration through a builder lambda and passes it to EPOSAgent.start. The two
 * extensions attach nested builders for request settings and the trusted certificate.
 */
package com.drarefen.epos.agent

import android.content.Context

/** Configures and starts the SDK. */
fun startEpos(context: Context, init: EposConfigBuilder.() -> Unit) {
    // The application context is preferred so that the configuration does not keep an Activity
    // alive.
    val builder = EposConfigBuilder(context.applicationContext ?: context)
    builder.init()
    EPOSAgent.start(builder.build())
}

fun EposConfigBuilder.requestSettings(init: RequestSettingsBuilder.() -> Unit) {
    requestDefaults = RequestSettingsBuilder().apply(init)
}

fun RequestSettingsBuilder.trustedCertificate(init: TrustedCertificateBuilder.() -> Unit) {
    requestSettings = TrustedCertificateBuilder().apply(init)
}
