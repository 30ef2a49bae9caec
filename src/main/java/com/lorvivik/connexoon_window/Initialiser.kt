/*
 * Starts the epos agent with this app's device and UI class factories, a device ordering
 * comparator, and request settings that trust the bundled raw keystore. The two shorter initEpos
 * overloads forward to the full one with a DeviceComparator. The activities instead call the full
 * overload with ConnexoonDeviceComparator. The request instance type is Default when
 * defaultRequest is true. Otherwise getInstanceType decides, and below API level 23 it builds a
 * TLS socket factory from a BKS trust store in the assets.
 */
package com.lorvivik.connexoon_window

import android.content.Context
import android.os.Build
import com.drarefen.epos.agent.InstanceType
import com.drarefen.epos.agent.requestSettings
import com.drarefen.epos.agent.startEpos
import com.drarefen.epos.agent.trustedCertificate
import com.drarefen.epos.device.Device
import com.lorvivik.connexoon.device.helper.DeviceComparator
import com.lorvivik.connexoon_window.device.CDeviceFactory
import com.lorvivik.connexoon_window.uiclass.CUIClassFactory
import java.security.KeyStore
import java.util.Comparator
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object Initialiser {

    /**
     * All settings live inside the startEpos builder, so each call supplies the complete
     * configuration again.
     */
    fun initEpos(context: Context, defaultRequest: Boolean, deviceComparator: Comparator<Device>) {
        startEpos(context) {
            deviceFactory = CDeviceFactory()
            uiClassFactory = CUIClassFactory()
            this.deviceComparator = deviceComparator
            requestSettings {
                // Passing true skips the trust store setup entirely, even on older API levels.
                instanceType = if (defaultRequest) {
                    InstanceType.Default
                } else {
                    getInstanceType(context)
                }
                trustedCertificate {
                    keystoreId = R.raw.keystore
                    keystorePassword = "<keystore-password>"
                    userAgentAppending = " application/ConnexoonioWindowAndroid"
                }
            }
        }
    }

    /**
     * Uses the API-dependent instance type and the default comparator.
     */
    fun initEpos(context: Context) {
        initEpos(context, false, DeviceComparator())
    }

    fun initEpos(context: Context, defaultRequest: Boolean) {
        initEpos(context, defaultRequest, DeviceComparator())
    }

    internal fun getInstanceType(context: Context): InstanceType {

        // Only releases before Marshmallow get the custom trust store; level 23 and newer use
        // Default.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            // Load the bundled trust store
            val ks = KeyStore.getInstance("BKS")
            val inputStream = context.assets.open("overkizTrustStore2.bks")
            val keyStorePassword = "<truststore-password>".toCharArray()
            // The stream must be loaded before it is closed below, because the key store reads it
            // during load.
            ks.load(inputStream, keyStorePassword)

            inputStream.close()

            val tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(ks)

            val sslContext = SSLContext.getInstance("TLS")
            // Null key managers and a null random source leave those parts to the platform
            // defaults; only trust comes from the bundled store.
            sslContext.init(null, tmf.trustManagers, null)

            // Keeps standard hostname checking alongside the custom socket factory.
            val hostnameVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            val sslSocketFactory = sslContext.socketFactory

            InstanceType.Verifier(hostnameVerifier, sslSocketFactory)
        } else {
            InstanceType.Default
        }
    }
}
