/*
 * Builds a locale code such as "fr_FR" from the JVM default language and country.
 */
package com.galtalor.android.mss.sdk.utils

import java.util.Locale

object LocaleHelper {
    fun getDefaultLocaleAPICode():String
    {
        val locale = Locale.getDefault()
        return locale.language+"_"+ locale.country
    }
}
