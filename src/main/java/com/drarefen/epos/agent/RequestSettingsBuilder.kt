package com.drarefen.epos.agent

/**
 * Builder for [RequestSettings].
 *
 * @property instanceType the type of instance requests are executed against.
 * @property requestSettings optional trusted certificate settings used for requests.
 */
class RequestSettingsBuilder(
    var instanceType: InstanceType = InstanceType.Default,
    var requestSettings: TrustedCertificateBuilder? = null
) {

    /**
     * When requestSettings is null the built settings carry null and no trusted certificate is
     * built; otherwise the nested builder is built each time this runs.
     */
    internal fun build() = RequestSettings(instanceType, requestSettings?.build())
}
