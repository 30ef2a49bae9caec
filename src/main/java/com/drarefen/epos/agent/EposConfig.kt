package com.drarefen.epos.agent

import android.content.Context
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceFactory
import com.drarefen.epos.device.OGPFeatureFactory
import com.drarefen.epos.logger.ILog
import com.drarefen.epos.requests.EPOSRequestManagerFactory
import com.drarefen.epos.uiclass.UiClass
import com.drarefen.epos.uiclass.UiClassFactory

/** What [startEpos] sets up: see [EposConfigBuilder] for each value. */
data class EposConfig(
    val context: Context,
    val requestManagerFactory: EPOSRequestManagerFactory,
    val deviceFactory: DeviceFactory,
    val uiClassFactory: UiClassFactory,
    val ogpFeatureFactory: OGPFeatureFactory,
    val requestSettings: RequestSettings,
    val deviceComparator: Comparator<Device>,
    val uiClassComparator: Comparator<UiClass>,
    val logger: ILog,
    val logJsonResponseToStorage: Boolean,
    val supportRequestRestriction: Boolean
)

/** How requests are made: the TLS setup and the trusted certificate. */
data class RequestSettings(val instanceType: InstanceType, val trustedCertificate: TrustedCertificate?)

/** The keystore (a raw resource) and its password, and what is appended to the User-Agent of every request. */
data class TrustedCertificate(val keystoreId: Int, val keystorePassword: String, val userAgentAppending: String)

/** The TLS setup of requests: the platform's, or a given verifier and socket factory. */
sealed class InstanceType {
    /**
     * The platform's own TLS setup.
     */
    object Default : InstanceType()

    /**
     * Requests use this hostname verifier and socket factory instead of the platform's.
     */
    class Verifier(
        val hostnameVerifier: javax.net.ssl.HostnameVerifier,
        val sslSocketFactory: javax.net.ssl.SSLSocketFactory
    ) : InstanceType()
}
