/*
 * Gateway variant with a siren, whose own definition id hides the gateway one.
 */
package com.galtalor.android.mss.sdk.model

class HkpGatewaySiren : HkpGateway() {

    companion object {
        const val DEFINITION_ID = "home_secure_gateway_siren"
    }
}
