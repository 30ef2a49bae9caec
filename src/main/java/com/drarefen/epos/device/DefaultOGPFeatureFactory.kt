package com.drarefen.epos.device

/** The SDK's own [OGPFeatureFactory]. */
class DefaultOGPFeatureFactory : OGPFeatureFactory()
