package com.drarefen.epos.device

/**
 * The factory of the features of OGP devices (see EposConfig.ogpFeatureFactory); the app may give its own.
 */
open class OGPFeatureFactory
