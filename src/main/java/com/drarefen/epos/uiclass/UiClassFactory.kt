package com.drarefen.epos.uiclass

import com.drarefen.epos.enums.DeviceType

/**
 * Builds the [UiClass] of a uiClass name (see EposConfig.uiClassFactory); the app may give its own.
 */
open class UiClassFactory {

    /** Throws when this factory has no class for that name. */
    @Throws(Exception::class)
    open fun getUiClass(labelName: String, type: DeviceType): UiClass = UiClass(labelName, type)
}
