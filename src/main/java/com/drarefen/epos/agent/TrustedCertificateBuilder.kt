package com.drarefen.epos.agent

/**
 * Builder for [TrustedCertificate].
 *
 * @property keystoreId an identifier of a keystore to be used in order to establish the connection.
 * @property keystorePassword the keystore password used in order to establish the connection.
 * @property userAgentAppending allow to append information at the end of the user agent used by the SDK.
 */
class TrustedCertificateBuilder(
    var keystoreId: Int = 0,
    var keystorePassword: String = "",
    var userAgentAppending: String = ""
) {
    /**
     * Copies the current values by name, so reordering the builder's properties cannot mix up the
     * fields. Defaults pass through unchanged: keystoreId 0 and empty password and appending
     * strings are used as given, with no validation.
     */
    internal fun build() = TrustedCertificate(
        keystoreId = keystoreId,
        keystorePassword = keystorePassword,
        userAgentAppending = userAgentAppending
    )
}
