/*
 * Looks up the class by its label name through reflection and falls back to a plain UiClass when
 * there is none.
 */
package com.drarefen.epos.uiclass

import com.drarefen.epos.enums.DeviceType

/**
 * Builds the uiclass.overkiz class of that name, else a plain [UiClass].
 */
class DefaultUiClassFactory : UiClassFactory() {

    @Throws(Exception::class)
    override fun getUiClass(labelName: String, type: DeviceType): UiClass {
        val uiClass = try {
            Class.forName("com.drarefen.epos.uiclass.overkiz.$labelName")
        } catch (e: ClassNotFoundException) {
            return UiClass(labelName, type)
        }
        // The class needs a public (String, DeviceType) constructor, or reflection throws.
        return uiClass.getConstructor(String::class.java, DeviceType::class.java).newInstance(labelName, type) as UiClass
    }
}
