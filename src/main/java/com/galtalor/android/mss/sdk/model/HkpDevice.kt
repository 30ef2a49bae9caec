/*
 * Open base type shared by the Hkp device models, adding nothing to GaltalorDevice.
 */
package com.galtalor.android.mss.sdk.model

open class HkpDevice : GaltalorDevice() {



}
